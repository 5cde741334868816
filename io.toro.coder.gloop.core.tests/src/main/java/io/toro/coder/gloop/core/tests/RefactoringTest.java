/*
 * Runs rename, delete and move refactorings on properties of one fixed service and compares a
 * one-line text description of the service before the change, after it and after undo. The
 * description lists the input tree, the URL paths and body parameter, then, walking the steps
 * depth-first, iterate input paths, declared and unloaded variables and mapping lines. The
 * refactor helper drives each refactoring as an editor does: check conditions, perform the change,
 * execute the processor's queued batch, compare, undo, compare with the text from before. A last
 * test checks that duplicate-name, reference-model and read-only selections fail with a fatal
 * status naming the reason.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.tests.Fixtures.inRealm;
import static java.util.stream.Collectors.joining;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.junit.jupiter.api.Test;

import io.toro.coder.core.operation.BatchOperation.BatchOperationBuilder;
import io.toro.coder.gloop.core.model.AbstractContextEditingStepObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeStepObservable;
import io.toro.coder.gloop.core.model.IterateStepObservable;
import io.toro.coder.gloop.core.model.MaplineStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.OperationBasedRefactoringProcessor;
import io.toro.coder.gloop.core.refactoring.delete.DeleteGloopObjectRefactoring;
import io.toro.coder.gloop.core.refactoring.move.MoveGloopObjectRefactoring;
import io.toro.coder.gloop.core.refactoring.rename.RenameGloopObjectRefactoring;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopString;

/** Jobs 26-28: rename, delete and move a property with its references, as the editor runs them; and the selections refused. */
public class RefactoringTest {
	// id is referenced by every kind of reference; step 4 is disabled, step 5 unloads id, so step 6 is left alone.
	private static GloopServiceObservable service() throws Exception {
		// The fixture uses id in URL path placeholders, the body parameter, a declared-variable
		// path, map lines, the iterate input, and the invoke step's input and output lines, so
		// each expected string shows how one refactoring treats every kind of use.
		return (GloopServiceObservable) Fixtures.observe(Fixtures.service("{'input':[{'name':'id','type':'model',"
				+ "'children':[{'name':'name'},{'name':'tags','array':true}]},{'name':'addr','type':'model'},"
				+ "{'name':'ref','type':'model','reference':'M','children':[{'name':'name'}]},{'name':'uid'}],"
				+ "'output':[{'name':'out'},{'name':'list','array':true}],'urlPaths':['/users/{id}/{uid}','/u/{id}'],'bodyParameter':'id','steps':["
				+ "{'type':'map','lines':[{'from':['id','name'],'to':['out']}],'addedVariables':[{'path':['id'],'variables':[{'name':'tmp'}]}]},"
				+ "{'type':'iterate','input':['id','tags'],'children':[{'type':'map','lines':[{'from':['id','tags'],'to':['list']}]}]},"
				+ "{'type':'invokeGloop','name':'a.B','input':[{'name':'p'}],'output':[{'name':'q'}],"
				+ "'inputs':[{'from':['id','name'],'to':['p']}],'outputs':[{'from':['q'],'to':['id','name']}]},"
				+ "{'type':'map','enabled':false,'lines':[{'from':['id'],'to':['out']}]},"
				+ "{'type':'map','removedVariables':[['id','name'],['id']]},"
				+ "{'type':'map','lines':[{'from':['id'],'to':['out']}]}]}"));
	}

	/**
	 * Recurses through submodels, putting their children in parentheses; the fixture's input
	 * prints as "id(name,tags),addr(),ref(name),uid", an empty model showing as "addr()".
	 */
	private static String tree(GloopModelObservable model) {
		return model.getProperties().stream().map(p -> p.getName()
				+ (p instanceof GloopModelObservable ? "(" + tree((GloopModelObservable) p) + ")" : "")).collect(joining(","));
	}

	/**
	 * A null path prints as "null", so references cleared by a delete stay visible, as in "iterate
	 * null".
	 */
	private static String path(String[] path) {
		return path == null ? "null" : String.join(".", path);
	}

	/**
	 * Appends, for each step in order, its iterate input path, its declared and removed variables,
	 * then its lines, then recurses into its children; the expected strings in the tests depend on
	 * exactly this order.
	 */
	private static void describe(List<StepObservable<?>> steps, List<String> out) {
		for (StepObservable<?> step : steps) {
			if (step instanceof IterateStepObservable) {
				out.add("iterate " + path(((IterateStepObservable<?>) step).getInputPath()));
			}
			if (step instanceof AbstractContextEditingStepObservable) {
				AbstractContextEditingStepObservable<?> context = (AbstractContextEditingStepObservable<?>) step;
				context.getDeclaredVariables().forEach(d -> out.add("declared " + path(d.getTargetPath())));
				context.getRemovedVariables().forEach(p -> out.add("unload " + path(p)));
			}
			// Input lines go into a new list and, only for invoke steps, output lines follow, so
			// the invoke step prints "id.name>p" before "q>id.name".
			List<MaplineStepObservable<?>> lines = new ArrayList<>(GloopUtil.getInputLines(step));
			if (step instanceof InvokeStepObservable) {
				lines.addAll(GloopUtil.getOutputLines(step));
			}
			lines.forEach(l -> out.add(path(l.getFrom()) + ">" + path(l.getTo())));
			describe(GloopUtil.getChildren(step), out);
		}
	}

	private static String describe(GloopServiceObservable service) {
		// The URL path list prints with its own brackets, followed by the body parameter, for
		// example "[/users/{id}/{uid}, /u/{id}] id".
		List<String> out = new ArrayList<>(Arrays.asList(tree(service.getInputModel()),
				service.getUrlPaths() + " " + service.getBodyParameter()));
		describe(service.getSteps(), out);
		return String.join("; ", out);
	}

	/** As the editor runs a refactoring: check, perform the change, then execute the queued batch; then undo it. */
	private static void refactor(Function<GloopServiceObservable, ProcessorBasedRefactoring> make, String expected) {
		inRealm(() -> {
			GloopServiceObservable service = service();
			String before = describe(service);
			ProcessorBasedRefactoring refactoring = make.apply(service);
			NullProgressMonitor pm = new NullProgressMonitor();
			// Conditions must pass first; a refused refactoring fails here before any change is
			// made.
			assertTrue(refactoring.checkAllConditions(pm).isOK());
			refactoring.createChange(pm).perform(pm);
			// After the change is performed, the processor's batch builder is built and run
			// through Fixtures.execute; the single undo below must then bring back the text from
			// before, so everything the refactoring did has to revert as one step.
			BatchOperationBuilder batch = ((OperationBasedRefactoringProcessor) refactoring.getProcessor()).getBatchOperationBuilder();
			assertTrue(Fixtures.execute(batch.build()).isOK());
			assertEquals(expected, describe(service));
			assertTrue(Fixtures.undo().isOK());
			assertEquals(before, describe(service));
		});
	}

	/**
	 * A refusal must be a fatal error whose fatal message contains the given reason; the whole
	 * status text is the failure message so a wrong status can be read from the test report.
	 */
	private static void assertRefused(String reason, ProcessorBasedRefactoring refactoring) throws Exception {
		RefactoringStatus status = refactoring.checkAllConditions(new NullProgressMonitor());
		assertTrue(status.hasFatalError() && status.getMessageMatchingSeverity(RefactoringStatus.FATAL).contains(reason),
				status.toString());
	}

	/**
	 * Moves the given objects under parent using an empty resolver, so no referenced models or
	 * services are looked up.
	 */
	private static MoveGloopObjectRefactoring move(GloopModelObservable parent, GloopObjectObservable<?>... objects) {
		return new MoveGloopObjectRefactoring(CoderGloopResolver.empty(), Arrays.asList(objects), parent);
	}

	@Test
	void renameFollowsEveryReference() {
		// Every use of id becomes userId, including the URL placeholders and body parameter,
		// except the disabled fourth step and the sixth step after id is unloaded, which both keep
		// "id>out".
		refactor(s -> new RenameGloopObjectRefactoring(s.getInputModel().getChild("id"), "userId"),
				"userId(name,tags),addr(),ref(name),uid; [/users/{userId}/{uid}, /u/{userId}] userId; declared userId; userId.name>out; "
						+ "iterate userId.tags; userId.tags>list; userId.name>p; q>userId.name; id>out; "
						+ "unload userId.name; unload userId; id>out");
	}

	@Test
	void deleteCleansUpEveryReference() {
		// Deleting id drops it from the tree and removes its "{id}" segments, so
		// "/users/{id}/{uid}" becomes "/users/{uid}" and "/u/{id}" becomes "/u/"; the body
		// parameter and iterate input become null, and its lines, declared variable and unloads
		// vanish, while the two "id>out" lines stay.
		refactor(s -> new DeleteGloopObjectRefactoring(s.getInputModel().getChild("id")),
				"addr(),ref(name),uid; [/users/{uid}, /u/] null; iterate null; id>out; id>out");
	}

	@Test
	void moveIntoModelFollowsEveryReference() {
		// Moving id and uid into addr prefixes every path to id with addr, and both placeholders
		// leave the URL paths, so "/users/{id}/{uid}" becomes "/users/".
		refactor(s -> move(s.getInputModel().getChild("addr"), s.getInputModel().getChild("id"), s.getInputModel().getChild("uid")),
				"addr(id(name,tags),uid),ref(name); [/users/, /u/] null; declared addr.id; addr.id.name>out; "
						+ "iterate addr.id.tags; addr.id.tags>list; addr.id.name>p; q>addr.id.name; id>out; "
						+ "unload addr.id.name; unload addr.id; id>out");
	}

	@Test
	void readOnlyReferenceAndDuplicateSelectionsAreRefused() {
		inRealm(() -> {
			GloopServiceObservable service = service();
			GloopModelObservable input = service.getInputModel();
			GloopModelObservable ref = input.getChild("ref");
			GloopObjectObservable<?> refName = ref.getChild("name");
			// id.name and ref.name would both land in addr as "name", so the move is refused as
			// duplicate.
			assertRefused("duplicate", move(input.getChild("addr"), input.<GloopModelObservable> getChild("id").getChild("name"), refName));

			// Once ref has a reference model M with a child "name", ref.name belongs to a
			// reference model, and rename, delete and move of it are all refused.
			GloopModel referenced = new GloopModel("M");
			referenced.addChild(new GloopString("name"));
			ref.getGloopObject().setReferenceModel(referenced);
			assertRefused("reference", new RenameGloopObjectRefactoring(refName, "x"));
			assertRefused("reference", new DeleteGloopObjectRefactoring(refName));
			assertRefused("reference", move(input.getChild("addr"), refName));

			// The third step is the invokeGloop step; its input p is expected to be refused by all
			// three refactorings as read-only.
			GloopObjectObservable<?> readOnly = ((InvokeStepObservable<?>) service.getStep(2)).getInputModel().getChild("p");
			assertRefused("readonly", new RenameGloopObjectRefactoring(readOnly, "x"));
			assertRefused("readonly", new DeleteGloopObjectRefactoring(readOnly));
			assertRefused("readonly", move(input, readOnly));
		});
	}
}
