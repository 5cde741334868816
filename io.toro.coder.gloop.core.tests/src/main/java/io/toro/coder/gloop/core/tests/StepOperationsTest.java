/*
 * Checks the step operations from GloopOperationFactory: add, delete, cut, move in four directions
 * or to a target, wrap in a block and convert to another type, each followed by undo and sometimes
 * redo. Each check describes a parent's children as their labels, or their types when unlabeled,
 * through the steps helper. That helper also asserts that the observable children and the Gloop
 * children agree and that every Gloop child points back at the parent. A wrong operation therefore
 * fails even when only one of the two trees is changed.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.model.GloopObservableFactory.makeStepFromType;
import static io.toro.coder.gloop.core.operation.GloopOperationFactory.*;
import static io.toro.coder.gloop.core.tests.Fixtures.execute;
import static io.toro.coder.gloop.core.tests.Fixtures.inRealm;
import static io.toro.coder.gloop.core.tests.Fixtures.redo;
import static io.toro.coder.gloop.core.tests.Fixtures.undo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

import io.toro.coder.gloop.core.model.BlockStepObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.MapStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.model.WhileStepObservable;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.nestable.NestableStep;

/** Jobs 21-23: adding, deleting, moving, wrapping and converting steps. */
public class StepOperationsTest {

	static GloopServiceObservable service(String steps) throws Exception {
		return (GloopServiceObservable) Fixtures.observe(Fixtures.service("{'steps':[" + steps + "]}"));
	}

	/** The labels (or types) of the child steps, checked to be the same on the Gloop steps. */
	static String steps(InvokeableObservable<?> parent) {
		// The observable children are named first, then compared with the Gloop children of the
		// same parent, and every Gloop child must have that parent as its parent.
		String steps = GloopUtil.getSteps(parent).stream().map(StepOperationsTest::name).collect(Collectors.joining(","));
		Object step = parent.getInvokeable();
		// The parent's invokeable is either a GloopService or a nestable step; any other kind
		// would fail the cast.
		List<AbstractGloopStep> children = step instanceof GloopService ? ((GloopService) step).getSteps()
				: ((NestableStep) step).getChildren();
		assertEquals(steps, children.stream().map(StepOperationsTest::name).collect(Collectors.joining(",")));
		children.forEach(child -> assertSame(step, child.getParent()));
		return steps;
	}

	static String name(Object step) {
		AbstractGloopStep s = step instanceof StepObservable ? ((StepObservable<?>) step).getStep() : (AbstractGloopStep) step;
		// An unlabeled step is named by its type, so a new map step shows as "map".
		return s.getLabel() != null ? s.getLabel() : s.getType();
	}

	static StepObservable<?> step(InvokeableObservable<?> parent, int index) {
		return GloopUtil.getSteps(parent).get(index);
	}

	@Test
	void addAndDeleteSteps() {
		inRealm(() -> {
			GloopServiceObservable svc = service("{'type':'map','label':'s1'}");
			StepObservable<?> s1 = step(svc, 0);
			// The new map step has no label and goes in at index 0, so the list reads "map,s1".
			execute(createAddStep(svc, makeStepFromType("map"), 0));
			assertEquals("map,s1", steps(svc));
			undo();
			assertEquals("s1", steps(svc));
			redo();
			assertEquals("map,s1", steps(svc));
			undo();
			execute(createDeleteStep(s1));
			assertEquals("", steps(svc));
			undo();
			// Undoing the delete brings back the same observable instance, not a new wrapper.
			assertSame(s1, step(svc, 0));
			assertEquals("s1", steps(svc));
		});
	}

	@Test
	void addAndDeleteRules() {
		inRealm(() -> {
			GloopServiceObservable svc = service("{'type':'block','blockType':'TRY_CATCH','children':[{'type':'map','label':'t'}]},"
					+ "{'type':'map','label':'m','lines':[{'from':['a'],'to':['x']},{'from':['b'],'to':['y']}]},{'type':'break','label':'z'}");
			// Adding into the try part adds to the block itself.
			BlockStepObservable block = (BlockStepObservable) step(svc, 0);
			StepObservable<?> added = makeStepFromType("break");
			// Index -1 appends at the end, giving "t,break"; the new step's parent is the block
			// itself both as an observable and as a Gloop step.
			execute(createAddStep(block.getTryStep(), added, -1));
			assertEquals("t,break", steps(block));
			assertSame(block, added.getParent());
			assertSame(block.getStep(), added.getStep().getParent());
			undo();
			// Deleting a map line removes it from its map step.
			MapStepObservable map = (MapStepObservable) step(svc, 1);
			// Map lines are step observables too, so the same delete removes the first line and
			// leaves the one mapping to y.
			execute(createDeleteStep(map.getLines().get(0)));
			assertEquals(1, map.getLines().size());
			assertEquals("y", map.getStep().getLines().get(0).getTo()[0]);
			undo();
			assertEquals("x", map.getStep().getLines().get(0).getTo()[0]);
			// Cut deletes every step; undo brings them back in order.
			execute(createCutSteps(Arrays.asList(step(svc, 0), step(svc, 2))));
			assertEquals("m", steps(svc));
			undo();
			assertEquals("block,m,z", steps(svc));
		});
	}

	@Test
	void moveAndWrapSteps() {
		inRealm(() -> {
			GloopServiceObservable svc = service("{'type':'map','label':'a'},{'type':'map','label':'b'}");
			StepObservable<?> b = step(svc, 1);
			// With the label set to B, wrapping the single step moves the label to the new block,
			// so the service still reads "a,B" while the wrapped map inside shows "map"; undo
			// brings back the same b.
			b.setLabel("B");
			execute(createWrapIn(Arrays.asList(b), "block"));
			assertEquals("a,B", steps(svc));
			assertInstanceOf(BlockStepObservable.class, step(svc, 1));
			assertEquals("map", steps(step(svc, 1)));
			undo();
			assertEquals("a,B", steps(svc));
			assertSame(b, step(svc, 1));
		});
	}

	@Test
	void moveRules() {
		inRealm(() -> {
			GloopServiceObservable svc = service("{'type':'map','label':'a'},{'type':'fork','label':'f','children':[{'type':'map','label':'c'}]},"
					+ "{'type':'map','label':'b'}");
			StepObservable<?> a = step(svc, 0);
			StepObservable<?> f = step(svc, 1);
			StepObservable<?> b = step(svc, 2);
			// The first step cannot go up, the last not down, a top step not left, and a step with
			// no parent step above not right.
			assertEquals(IStatus.CANCEL, execute(createMoveSteps(Arrays.asList(a), "up")).getSeverity());
			assertEquals(IStatus.CANCEL, execute(createMoveSteps(Arrays.asList(b), "down")).getSeverity());
			assertEquals(IStatus.CANCEL, execute(createMoveSteps(Arrays.asList(b), "left")).getSeverity());
			assertEquals(IStatus.CANCEL, execute(createMoveSteps(Arrays.asList(a), "right")).getSeverity());
			// Right goes to the end of the nearest parent step above; left just after the old parent.
			execute(createMoveSteps(Arrays.asList(b), "right"));
			assertEquals("a,f", steps(svc));
			assertEquals("c,b", steps(step(svc, 1)));
			undo();
			assertEquals("a,f,b", steps(svc));
			StepObservable<?> c = step(step(svc, 1), 0);
			// Moving c left takes it out of f to just after f, giving "a,f,c,b".
			execute(createMoveSteps(Arrays.asList(c), "left"));
			assertEquals("a,f,c,b", steps(svc));
			undo();
			assertEquals("c", steps(step(svc, 1)));
			// a and f move down together past b, keeping their order: "b,a,f".
			execute(createMoveSteps(Arrays.asList(a, step(svc, 1)), "down"));
			assertEquals("b,a,f", steps(svc));
			undo();
			// Moving to a target: after a sibling, or first when the target is the parent.
			execute(createMoveSteps(svc, Arrays.asList(a), b));
			assertEquals("f,b,a", steps(svc));
			undo();
			execute(createMoveSteps(f, Arrays.asList(a, b), f));
			assertEquals("a,b,c", steps(f));
			undo();
			assertEquals("a,f,b", steps(svc));
			// Several steps wrapped keep their labels.
			execute(createWrapIn(Arrays.asList(a, step(svc, 1)), "block"));
			assertEquals("block,b", steps(svc));
			assertEquals("a,f", steps(step(svc, 0)));
			undo();
			assertEquals("a,f,b", steps(svc));
		});
	}

	@Test
	void convertSteps() {
		inRealm(() -> {
			GloopServiceObservable svc = service("{'type':'map'},{'type':'iterate','label':'L','children':[{'type':'map','label':'c'}]}");
			StepObservable<?> loop = step(svc, 1);
			StepObservable<?> c = step(loop, 0);
			// Converting the iterate step to a while step keeps the label L and the same child
			// observable c; undo puts back the original loop instance.
			execute(createConvertStepTo(loop, "while"));
			assertInstanceOf(WhileStepObservable.class, step(svc, 1));
			assertEquals("map,L", steps(svc));
			assertEquals("while", step(svc, 1).getStep().getType());
			assertSame(c, step(step(svc, 1), 0));
			assertEquals("c", steps(step(svc, 1)));
			undo();
			assertSame(loop, step(svc, 1));
			assertEquals("c", steps(loop));
		});
	}

	@Test
	void convertDropsChildrenItCannotHold() {
		inRealm(() -> {
			GloopServiceObservable svc = service("{'type':'fork','label':'L','children':[{'type':'map','label':'c'}]}");
			StepObservable<?> fork = step(svc, 0);
			// A map step holds no children, so c is dropped; undo brings back the original fork
			// together with c.
			execute(createConvertStepTo(fork, "map"));
			assertInstanceOf(MapStepObservable.class, step(svc, 0));
			assertEquals("L", steps(svc));
			undo();
			assertSame(fork, step(svc, 0));
			assertEquals("c", steps(fork));
		});
	}
}
