/*
 * Checks which variables each step of a service can see. Every test builds a service from
 * single-quoted JSON, wraps it as observables inside the always-current realm, finds a step by its
 * position in the step outline and asks for the step's two context models. Index 0 holds what the
 * step can read and index 1 holds what exists once the step has run, including its outputs and
 * declared variables. Lists of names are compared in order, so the order in which the context is
 * built is part of what is checked.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.tests.Fixtures.inRealm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.GloopPropertyObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeableContextObservable;
import io.toro.coder.gloop.core.util.GloopContextUtil;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.AbstractGloopStep;

/** Job 29: the variables visible at a step. */
public class ContextTest {
	/**
	 * The cast holds because Fixtures.service always returns a GloopService.
	 */
	static GloopServiceObservable observe(String json) throws Exception {
		return (GloopServiceObservable) Fixtures.observe(Fixtures.service(json));
	}

	/**
	 * Passing -1 selects the step at that outline position rather than one of its lines, and get()
	 * throws if nothing is there. As the tests below show, the flag adds the special $gloop
	 * variables, such as $gloopOutput or the loop counters, to the output context; the input
	 * context of a step inside a loop has the loop counters either way.
	 */
	static InvokeableContextObservable[] at(GloopResolver resolver, GloopServiceObservable svc, int line, boolean special) {
		return GloopUtil.getContextForStep(resolver, GloopUtil.findStepByLine(svc, line, -1).get(), special);
	}

	/**
	 * Uses an empty resolver with the special variables turned on.
	 */
	static InvokeableContextObservable[] at(GloopServiceObservable svc, int line) {
		return at(CoderGloopResolver.empty(), svc, line, true);
	}

	/**
	 * Keeps the children's order, so any reordering in the context builder makes the list
	 * comparisons fail.
	 */
	static List<String> names(GloopModelObservable model) {
		return GloopUtil.getChildrenList(model).stream().map(GloopPropertyObservable::getName).collect(Collectors.toList());
	}

	/**
	 * Builds a map step that declares a single variable; the quotes are turned into double quotes
	 * later by Fixtures.service.
	 */
	static String map(String declared) {
		return "{'type':'map','addedVariables':[{'variables':[{'name':'" + declared + "'}]}]}";
	}

	@Test
	void declaredVariablesAndIterationAreVisible() throws Exception {
		// Outline positions: 1 is the map declaring tmp, 2 is the iterate and 3 is the map inside
		// it.
		inRealm(() -> {
			GloopServiceObservable svc = observe("{'input':[{'name':'items','array':true}],'output':[{'name':'r'}],"
					+ "'steps':[" + map("tmp") + ",{'type':'iterate','input':['items'],'children':[{'type':'map'}]}]}");
			InvokeableContextObservable[] ctx = at(svc, 3);
			// Inside the loop the step sees the input, the output r, the earlier declaration tmp,
			// then the two loop counters.
			assertEquals(List.of("items", "r", "tmp", "$gloopIndex", "$gloopCount"), names(ctx[0]));
			// Inside the loop, items stands for one element, so it is not an array there, while
			// the service's own input keeps the array flag.
			assertFalse(ctx[0].getChild("items").isArray());
			assertTrue(svc.getInputModel().getChild("items").isArray());
			// A variable declared by an earlier step is read-only and marked declared in a later
			// step's context.
			assertTrue(ctx[0].getChild("tmp").isReadOnly() && ctx[0].getChild("tmp").isDeclared());
			assertTrue(ctx[0].isReadOnly() && names(ctx[1]).contains("$gloopIndex"));
			// Before the first map only the inputs exist; after it, the output r and the declared
			// tmp appear as well.
			assertEquals(List.of("items"), names(at(svc, 1)[0]));
			assertEquals(List.of("items", "r", "tmp"), names(at(svc, 1)[1]));
			// the same rules on the plain steps
			GloopService service = svc.getGloopService();
			// getChildren of the raw iterate step returns its nested steps, so index 0 is the
			// inner map.
			AbstractGloopStep inner = (AbstractGloopStep) GloopUtil.getChildren(service.getSteps().get(1)).get(0);
			// The plain, unwrapped step must give the same context; here the special flag is off
			// and the loop counters are still in the input context.
			GloopModel plain = GloopContextUtil.getContextForStep(CoderGloopResolver.empty(), inner, false)[0];
			assertEquals(List.of("items", "r", "tmp", "$gloopIndex", "$gloopCount"),
					plain.getGloopProperties().stream().map(o -> o.getName()).collect(Collectors.toList()));
		});
	}

	@Test
	void branchesUnloadsAndAsyncStepsAreSkipped() throws Exception {
		inRealm(() -> {
			// Outline positions, following the trailing comments: 1 removes a, 2 is async, 3-5 is
			// a concurrent block, 6-7 an async one, 8-10 a fork, 11-13 a random block, 14-18 a
			// try/catch, 19 the last map.
			GloopServiceObservable svc = observe("{'input':[{'name':'a'},{'name':'b'}],'steps':["
					+ "{'type':'map','removedVariables':[['a']]}," // 1
					+ "{'type':'invokeCode','async':true,'addedVariables':[{'variables':[{'name':'async'}]}]}," // 2
					+ "{'type':'concurrent','children':[" + map("c1") + "," + map("c2") + "]}," // 3-5
					+ "{'type':'concurrent','async':true,'children':[" + map("ac") + "]}," // 6-7
					+ "{'type':'fork','children':[" + map("f1") + ",{'type':'map'}]}," // 8-10
					+ "{'type':'random','children':[" + map("x1") + ",{'type':'map'}]}," // 11-13
					+ "{'type':'block','blockType':'TRY_CATCH','children':[" + map("t") + "]," // 14-16
					+ "'catch':{'children':[{'type':'map'}]}}," // 17-18
					+ "{'type':'map'}]}"); // 19
			// a is removed at step 1, so only b stays; c1 and c2 come from the non-async
			// concurrent block, and nothing declared by an async step, a fork branch, a random
			// branch or a try body shows up.
			List<String> base = List.of("b", "c1", "c2");
			// The second fork branch does not see f1 from its sibling, and the random branch
			// checked next does not see x1.
			assertEquals(base, names(at(svc, 10)[0]));
			assertEquals(base, names(at(svc, 13)[0]));
			// The last step's output context is still the base list, since it declares nothing
			// itself and t from the try body is not carried past the block.
			assertEquals(base, names(at(svc, 19)[1]));
			// A step inside the catch additionally sees $gloopException.
			assertEquals(List.of("b", "c1", "c2", "$gloopException"), names(at(svc, 18)[0]));
			assertTrue(names(at(svc, 18)[1]).contains("$gloopException"));
		});
	}

	@Test
	void specialVariablesOfWhileAndInvokeSteps() throws Exception {
		inRealm(() -> {
			// Outline positions: 1 is the while, 2 the map inside it, 3 the invokeCode.
			GloopServiceObservable svc = observe("{'steps':[{'type':'while','children':[{'type':'map'}]},"
					+ "{'type':'invokeCode','output':[{'name':'o'}],'addedVariables':[{'variables':[{'name':'own'}]}]}]}");
			// The while step itself carries the loop counters in its input context and nothing in
			// its output context.
			assertEquals(List.of("$gloopIndex", "$gloopCount"), names(at(svc, 1)[0]));
			assertEquals(List.of(), names(at(svc, 1)[1]));
			// Inside the while, the counters reach the output context only when special variables
			// are requested.
			assertEquals(List.of("$gloopIndex", "$gloopCount"), names(at(svc, 2)[1]));
			assertEquals(List.of(), names(at(CoderGloopResolver.empty(), svc, 2, false)[1]));
			InvokeableContextObservable[] invoke = at(svc, 3);
			// The invoke step's output context starts with $gloopOutput, which holds the step's
			// declared output o, followed by the step's own declaration.
			assertEquals(List.of("$gloopOutput", "own"), names(invoke[1]));
			assertEquals(List.of("o"), names(invoke[1].getChild("$gloopOutput")));
			// A variable is editable in the step that declares it, unlike tmp above, which was
			// read-only in a later step.
			assertFalse(invoke[1].getChild("own").isReadOnly());
			assertEquals(List.of("own"), names(at(CoderGloopResolver.empty(), svc, 3, false)[1]));
			// another wrapper of the target step is still the target
			InvokeableContextObservable[] other = GloopUtil.getContextForStep(CoderGloopResolver.empty(),
					GloopObservableFactory.make(CoderGloopResolver.empty(), svc, svc.getGloopService().getSteps().get(1)), false);
			assertEquals(List.of(), names(other[0]));
			assertEquals(List.of("own"), names(other[1]));
		});
	}

	@Test
	void variablesDeclaredUnderAPath() throws Exception {
		GloopModel customer = Fixtures.service("{'input':[{'name':'addr','children':[{'name':'city'}]}]}").getInput();
		// The proxy answers resolveModel with the customer model for any reference and returns
		// null from every other method.
		GloopResolver resolver = (GloopResolver) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GloopResolver.class }, (p, m, args) -> m.getName().equals("resolveModel") ? customer : null);
		inRealm(() -> {
			// Step 1 declares city and zip under cust.addr; step 2 declares own under the output
			// r.
			GloopServiceObservable svc = observe("{'input':[{'name':'cust','reference':'Customer'},{'name':'zip'}],"
					+ "'output':[{'name':'r','children':[]}],'steps':["
					+ "{'type':'map','addedVariables':[{'path':['cust','addr'],'variables':[{'name':'city'},{'name':'zip'}]}]},"
					+ "{'type':'map','addedVariables':[{'path':['r'],'variables':[{'name':'own'}]}]}]}");
			// Context of step 2, so the declarations of step 1 are already in its input context.
			InvokeableContextObservable[] ctx = at(resolver, svc, 2, false);
			// The path cust.addr resolves through the Customer reference.
			GloopModelObservable addr = (GloopModelObservable) GloopUtil.findPropertyByPath(resolver, ctx[0], "cust.addr").get();
			// a reference model's own property is marked declared, not added twice
			assertEquals(List.of("city", "zip"), names(addr));
			assertTrue(addr.getChild("city").isDeclared());
			// The declared zip is placed under cust.addr, so the top-level input zip stays
			// undeclared, and so does the context root.
			assertFalse(ctx[0].isDeclared() || ctx[0].getChild("zip").isDeclared());
			// the step's own variables are in its output context only
			assertEquals(List.of("own"), names(ctx[1].getChild("r")));
			String[] own = { "r", "own" };
			// Looking up r.own from segment 0 of the input context finds nothing, since own exists
			// only after step 2 runs.
			assertFalse(GloopContextUtil.findGloopObject(resolver, ctx[0].getGloopObject(), own, 0).isPresent());
			AbstractGloopStep step = svc.getGloopService().getSteps().get(1);
			// The same split has to hold for the raw step and its plain GloopModel contexts.
			GloopModel[] plain = GloopContextUtil.getContextForStep(resolver, step, false);
			assertTrue(GloopContextUtil.findGloopObject(resolver, plain[1], own, 0).isPresent());
			assertFalse(GloopContextUtil.findGloopObject(resolver, plain[0], own, 0).isPresent());
		});
	}
}
