/*
 * Tests the operations that edit map lines, invoke-step lines, declared variables and unloaded
 * paths. Every operation comes from GloopOperationFactory, runs through Fixtures.execute and is
 * reversed with Fixtures.undo; after each step the observable lists and the wrapped Gloop step
 * must still agree. Services come from one template with input a and model outputs out and o2, and
 * each map step holds lines written as from>to.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.model.builder.object.GloopStringBuilder.newString;
import static io.toro.coder.gloop.core.model.builder.step.MaplineStepBuilder.newLine;
import static io.toro.coder.gloop.core.operation.GloopOperationFactory.*;
import static io.toro.coder.gloop.core.tests.Fixtures.execute;
import static io.toro.coder.gloop.core.tests.Fixtures.inRealm;
import static io.toro.coder.gloop.core.tests.Fixtures.undo;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopPropertyObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeStepObservable;
import io.toro.coder.gloop.core.model.InvokeableContextObservable;
import io.toro.coder.gloop.core.model.MapStepObservable;
import io.toro.coder.gloop.core.model.MaplineStepObservable;
import io.toro.coder.gloop.core.util.GloopContextUtil;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.gloop.service.step.contextediting.DeclaredVariable;
import io.toro.gloop.service.step.mapline.MaplineStep;

/** Jobs 24 and 25: map lines, declared variables and unloads of context-editing steps. */
public class ContextEditingOperationsTest {

	/**
	 * One empty resolver shared by the context lookups, declarations and moves.
	 */
	static final CoderGloopResolver EMPTY = CoderGloopResolver.empty();

	/**
	 * Wraps the given steps in a service with input a and model outputs out and o2.
	 */
	static GloopServiceObservable service(String steps) throws Exception {
		return (GloopServiceObservable) Fixtures.observe(Fixtures.service("{'input':[{'name':'a'}],'output':[{'name':'out','type':'model'},"
				+ "{'name':'o2','type':'model'}],'steps':[" + steps + "]}"));
	}

	/** The lines as from>to, checked to be the same on the Gloop step. */
	static String lines(List<MaplineStepObservable<?>> lines, List<MaplineStep> gloopLines) {
		// Each line is written as from>to, joined with commas, e.g. "a>x,c>y"; the assertion fails
		// if the Gloop lines differ from the observable ones.
		String text = lines.stream().map(l -> l.getFromString() + ">" + l.getToString()).collect(Collectors.joining(","));
		assertEquals(text, gloopLines.stream().map(l -> String.join(".", l.getFrom()) + ">" + String.join(".", l.getTo()))
				.collect(Collectors.joining(",")));
		return text;
	}

	static String lines(MapStepObservable map) {
		return lines(map.getLines(), map.getStep().getLines());
	}

	static MapStepObservable map(String lines) throws Exception {
		return (MapStepObservable) service("{'type':'map','lines':[" + lines + "]}").getSteps().get(0);
	}

	/**
	 * Each "from>to" is split at '>' and built as a line whose parent is the map; the lines are
	 * not added to the map yet.
	 */
	static List<MaplineStepObservable<?>> newLines(MapStepObservable map, String... fromTo) {
		return Arrays.stream(fromTo).map(l -> (MaplineStepObservable<?>) newLine(l.split(">")[0], l.split(">")[1])
				.parent(map).build()).collect(Collectors.toList());
	}

	@Test
	void addAndDeleteMaplines() {
		inRealm(() -> {
			MapStepObservable map = map("{'from':'a','to':'x'}");
			// The predicate decides whether a new line replaces an existing line with the same
			// target: answering true replaces a>x with b>x, and c>y is appended.
			execute(createAddMaplineSteps(map.getLines(), newLines(map, "b>x", "c>y"), (old, line) -> true));
			assertEquals("b>x,c>y", lines(map));
			undo();
			assertEquals("a>x", lines(map));
			// Answering false keeps a>x and drops b>x, so only c>y is added.
			execute(createAddMaplineSteps(map.getLines(), newLines(map, "b>x", "c>y"), (old, line) -> false));
			assertEquals("a>x,c>y", lines(map));
			execute(createDeleteMaplineStep(map.getLines().get(0)));
			assertEquals("c>y", lines(map));
			undo();
			assertEquals("a>x,c>y", lines(map));
		});
	}

	@Test
	void maplineRules() {
		inRealm(() -> {
			// New lines to one target are kept once, and the kept one is the one weighed against
			// the existing line.
			MapStepObservable map = map("{'from':'a','to':'x'}");
			execute(createAddMaplineSteps(map.getLines(), newLines(map, "c>y", "d>y", "b>x", "e>x"), (old, line) -> false));
			// c>y wins over d>y, and b>x is the one weighed against a>x; it is rejected, so e>x
			// never replaces it.
			assertEquals("a>x,c>y", lines(map));
			// Valid lines read from the input and write to the output.
			GloopServiceObservable svc = (GloopServiceObservable) GloopUtil.getGloopService(map);
			List<MaplineStepObservable<?>> lines = newLines(map, "a>out", "q>out", "a>q");
			// Only a>out passes: q is not in the input and is not an output target.
			assertEquals(lines.subList(0, 1), GloopUtil.filterValidMaplines(EMPTY, svc.getInputModel(), svc.getOutputModel(), lines));
			// Lines of an invoke step are deleted from the list that holds them.
			InvokeStepObservable<?> invoke = (InvokeStepObservable<?>) service("{'type':'invokeCode',"
					+ "'inputs':[{'from':'a','to':'p'}],'outputs':[{'from':'r','to':'a'},{'from':'r','to':'b'}]}").getSteps().get(0);
			// One operation deletes lines from two separate lists, and a single undo restores
			// both.
			execute(createDeleteMaplineSteps(Arrays.asList(invoke.getInputLines().get(0), invoke.getOutputLines().get(1))));
			assertEquals("", lines(invoke.getInputLines(), invoke.getStep().getInputs()));
			assertEquals("r>a", lines(invoke.getOutputLines(), invoke.getStep().getOutputs()));
			undo();
			assertEquals("a>p", lines(invoke.getInputLines(), invoke.getStep().getInputs()));
			assertEquals("r>a,r>b", lines(invoke.getOutputLines(), invoke.getStep().getOutputs()));
		});
	}

	@Test
	void declareUnloadAndReload() {
		inRealm(() -> {
			MapStepObservable map = map("");
			// The context at index 1 is the one holding the output model out.
			InvokeableContextObservable ctx = GloopContextUtil.getContextForStep(EMPTY, map, false)[1];
			GloopModelObservable out = ctx.getChild("out");
			// Declaring tmp under out records one declared variable at path out holding the same
			// Gloop object, and marks the property declared.
			execute(createDeclareGloopObjects(EMPTY, ctx, map, out, Arrays.asList(newString("tmp").build())));
			List<DeclaredVariable> declared = map.getStep().getAddedVariables();
			assertEquals(1, map.getDeclaredVariables().size());
			assertArrayEquals(new String[] { "out" }, declared.get(0).getPath());
			GloopObjectObservable<?> tmp = out.getChild("tmp");
			assertTrue(tmp.isDeclared());
			assertEquals(Arrays.asList(tmp.getGloopObject()), declared.get(0).getVariables());
			// Deleting the only declared property removes the whole declared variable and the
			// child.
			execute(createDeleteDeclaredGloopObject(map, Arrays.asList(tmp)));
			assertTrue(declared.isEmpty());
			assertNull(out.getChild("tmp"));
			// Undos run in reverse: the first brings tmp back as the same object, the second
			// removes the declaration.
			undo();
			assertEquals(Arrays.asList(tmp.getGloopObject()), declared.get(0).getVariables());
			assertSame(tmp, out.getChild("tmp"));
			undo();
			assertTrue(declared.isEmpty());
			assertNull(out.getChild("tmp"));

			// Unloading records the path among the removed variables; undo removes it again.
			execute(createUnloadProperty(map.getRemovedVariables(), new String[] { "a", "b" }));
			assertArrayEquals(new String[] { "a", "b" }, map.getStep().getRemovedVariables().get(0));
			undo();
			assertTrue(map.getStep().getRemovedVariables().isEmpty());
		});
	}

	@Test
	void declaredRules() {
		inRealm(() -> {
			MapStepObservable map = map("");
			InvokeableContextObservable ctx = GloopContextUtil.getContextForStep(EMPTY, map, false)[1];
			GloopModelObservable out = ctx.getChild("out");
			// Two properties declared with no names receive distinct names, string and string1.
			execute(createDeclareGloopObjects(EMPTY, ctx, map, out, Arrays.asList(newString(null).build(), newString(null).build())));
			// Several at once: one declared variable, distinct names.
			List<DeclaredVariable> declared = map.getStep().getAddedVariables();
			assertEquals(1, declared.size());
			assertEquals("string,string1", names(declared.get(0)));
			// A converted declared property stays declared, at its place.
			execute(createConvertTo((GloopObjectObservable<?>) out.getChild("string"), "integer"));
			assertEquals("integer", declared.get(0).getVariables().get(0).getType());
			assertEquals("string,string1", names(declared.get(0)));
			undo();
			assertEquals("string", declared.get(0).getVariables().get(0).getType());
			// One of several declared properties moves as a clone declared at the new place.
			execute(createMoveDeclaredGloopObject(EMPTY, ctx, map, out.getChild("string"), new String[] { "o2" }));
			assertEquals(2, declared.size());
			assertEquals("string1", names(declared.get(0)));
			assertArrayEquals(new String[] { "o2" }, declared.get(1).getPath());
			assertEquals("string", names(declared.get(1)));
			undo();
			assertEquals("string,string1", names(declared.get(0)));
			assertEquals(1, declared.size());
			// Cut takes a declared property out of its declared variable.
			execute(createCut(Arrays.<GloopPropertyObservable>asList(out.getChild("string"))));
			assertEquals("string1", names(declared.get(0)));
			assertNull(out.getChild("string"));
			undo();
			assertEquals("string,string1", names(declared.get(0)));
			// Reloading matches the unloaded path by its names.
			map.getRemovedVariables().add(new String[] { "a" });
			execute(createReloadProperty(map.getRemovedVariables(), new String[] { "a" }));
			assertTrue(map.getStep().getRemovedVariables().isEmpty());
		});
	}

	/**
	 * Joins the declared names with commas, e.g. "string,string1".
	 */
	static String names(DeclaredVariable declared) {
		return declared.getVariables().stream().map(v -> v.getName()).collect(Collectors.joining(","));
	}
}
