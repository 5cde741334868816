/*
 * Checks the fluent builders for properties, services and steps. A static factory returns a
 * builder, chained setters record settings, and build returns an observable, whose wrapped Gloop
 * object, service or step is then read back to confirm each setting reached it. Each test runs
 * inside Fixtures.inRealm. The tests cover every property factory and every step builder at least
 * once, plus the cases where builders merge, split or drop values.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.model.builder.GloopServiceBuilder.newService;
import static io.toro.coder.gloop.core.model.builder.object.GloopBooleanBuilder.*;
import static io.toro.coder.gloop.core.model.builder.object.GloopByteArrayBuilder.*;
import static io.toro.coder.gloop.core.model.builder.object.GloopDateBuilder.*;
import static io.toro.coder.gloop.core.model.builder.object.GloopModelBuilder.*;
import static io.toro.coder.gloop.core.model.builder.object.GloopNumberBuilder.*;
import static io.toro.coder.gloop.core.model.builder.object.GloopObjectObjectBuilder.*;
import static io.toro.coder.gloop.core.model.builder.object.GloopStringBuilder.*;
import static io.toro.coder.gloop.core.model.builder.step.BlockStepBuilder.*;
import static io.toro.coder.gloop.core.model.builder.step.BreakStepBuilder.*;
import static io.toro.coder.gloop.core.model.builder.step.ConcurrentStepBuilder.*;
import static io.toro.coder.gloop.core.model.builder.step.ForkStepBuilder.*;
import static io.toro.coder.gloop.core.model.builder.step.GloovyStepBuilder.*;
import static io.toro.coder.gloop.core.model.builder.step.InvokeCodeStepBuilder.*;
import static io.toro.coder.gloop.core.model.builder.step.InvokeFluxStepBuilder.*;
import static io.toro.coder.gloop.core.model.builder.step.InvokeGloopStepBuilder.*;
import static io.toro.coder.gloop.core.model.builder.step.IterateStepBuilder.*;
import static io.toro.coder.gloop.core.model.builder.step.MapStepBuilder.*;
import static io.toro.coder.gloop.core.model.builder.step.RandomStepBuilder.*;
import static io.toro.coder.gloop.core.model.builder.step.SetStepBuilder.*;
import static io.toro.coder.gloop.core.model.builder.step.WhileStepBuilder.*;
import static io.toro.coder.gloop.core.tests.Fixtures.inRealm;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable.HttpMethod;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.builder.object.GloopObjectBuilder;
import io.toro.gloop.service.step.block.BlockStepType;

/** Jobs 15 and 16: properties, services and steps built fluently. */
public class BuildersTest {
	@Test
	void propertiesAreBuilt() {
		inRealm(() -> {
			// Properties are checked in both views: the observable's list and the wrapped Gloop
			// object's list must each hold both.
			GloopModelObservable m = newModel("m").properties(newString("s").choices("a", "b"), newInteger("i").min(1))
					.build();
			assertEquals(2, m.getProperties().size());
			assertEquals(2, m.getGloopObject().getGloopProperties().size());
			// An array property keeps all its values as a list in the raw value.
			var arr = newString("arr").array(true).values("x", "y").build();
			assertEquals(List.of("x", "y"), arr.getGloopObject().getRawValue());
			// A non-array property given two values keeps the first one: values(1, 2) gives 1.
			assertEquals(1, newInteger("n").values(1, 2).build().getValue());
		});
	}

	@Test
	void everyPropertyFactoryAndSetter() {
		inRealm(() -> {
			// One builder per factory, all with the same name, so only the type strings differ.
			List<GloopObjectBuilder<?, ?>> builders = List.of(newByte("a"),
					newShort("a"), newInteger("a"), newFloat("a"),
					newDouble("a"), newBigInteger("a"),
					newBigDecimal("a"), newBoolean("a"),
					newByteArray("a"), newDate("a"),
					newObject("a"), newModel("a"));
			// The types come out in the order the builders were listed; the byte array type reads
			// "byte[]".
			assertEquals(List.of("byte", "short", "integer", "float", "double", "bigInteger", "bigDecimal", "boolean",
					"byte[]", "date", "object", "model"), builders.stream().map(b -> b.build().getType()).toList());

			GloopModelObservable parent = newModel("p").build();
			// parent takes an observable but sets the Gloop object's parent to that observable's
			// Gloop object, as the assertSame below checks.
			var s = newString("s").defaultValue("d").minSize(1).maxSize(3).allowNull(false).comments("c")
					.parent(parent).allowOtherValues(false).minLength(1).maxLength(4).build().getGloopObject();
			assertEquals(List.of("d", 1, 3, false, "c", false, 1, 4), List.of(s.getDefaultValue(), s.getMinArraySize(),
					s.getMaxArraySize(), s.isAllowNull(), s.getComments(), s.isAllowOtherValues(), s.getMinLength(),
					s.getMaxLength()));
			assertSame(parent.getGloopObject(), s.getParent());
			var c = newDouble("c").max(2.0).build();
			// max is stored as a property value under the key "max", not through a dedicated
			// getter.
			assertEquals(2.0, c.getPropertyValue("max"));
			var d = newDate("d").formats(List.of("yyyy")).xmlType("date").build().getGloopObject();
			assertEquals(List.of("yyyy"), d.getDateFormats());
			assertEquals("date", d.getXmlType());
			var o = newObject("o").className("java.util.UUID").build()
					.getGloopObject();
			assertEquals("java.util.UUID", o.getObjectClassName());

			// referenceModel takes a model builder; the referenced model's properties become
			// readable through getReferenceProperties.
			GloopModelObservable ref = newModel("r").allowExtraProperties(true)
					.referenceModel(newModel("R").properties(newString("q"))).build();
			assertTrue(ref.isAllowExtraProperties());
			assertEquals("q", ref.getReferenceProperties().get(0).getName());
			// A reference name that resolves to nothing is kept as written, and the model reports
			// its reference as not loaded.
			var missing = newModel("x").reference("no.Such").build().getGloopObject();
			assertEquals("no.Such", missing.getReference());
			assertFalse(missing.isReferenceModelLoaded());
		});
	}

	@Test
	void serviceIsBuilt() {
		inRealm(() -> {
			// One service with an input model, a map step and a try/catch block whose catch branch
			// holds a break, plus one path and two HTTP methods.
			var built = newService("svc").input(newModel("input").properties(newString("id")))
					.steps(newMap().line("id", "out").declare("out", newString("tmp")), newTryCatch()._catch(newBreak()))
					.path("/users/{id}").methods(HttpMethod.GET, HttpMethod.POST).build();
			var svc = built.getGloopService();
			assertEquals(2, svc.getSteps().size());
			var map = (io.toro.gloop.service.step.map.MapStep) svc.getSteps().get(0);
			assertEquals(1, map.getLines().size());
			// declare("out", ...) records a declared variable whose path is the single segment
			// "out".
			assertArrayEquals(new String[] {"out"}, map.getAddedVariables().get(0).getPath());
			var block = (io.toro.gloop.service.step.block.BlockStep) svc.getSteps().get(1);
			assertEquals(BlockStepType.TRY_CATCH, block.getBlockType());
			assertEquals(1, block.getCatchStepChild().getChildren().size());
			assertEquals(List.of("/users/{id}"), svc.getPaths());
			// Compared as sets, so the order of the methods does not matter.
			assertEquals(Set.of("GET", "POST"), Set.copyOf(svc.getMethodsAsStrings()));
			assertTrue(svc.getInput().hasProperty("id"));
		});
	}

	@Test
	void everyStepBuilder() {
		inRealm(() -> {
			GloopModelObservable in = newModel("in").properties(newString("s")).build();
			GloopModelObservable out = newModel("out").properties(newString("r")).build();
			// inputLine and inputSet both land in the inputs, the second with type "set";
			// outputLine lands in the outputs. unload splits "a.b" at the dot into a removed path,
			// and declare without a path leaves the declared variable's path null.
			var code = newInvokeCode().className("io.x.U").method("f")
					.parameters("java.lang.String").input(in).output(out).inputLine("a", "s").inputSet("s", "'x'")
					.outputLine("r", "b").unload("a.b").declare(newString("t")).build().getStep();
			assertEquals(List.of("io.x.U", "f", List.of("java.lang.String")),
					List.of(code.getClassName(), code.getMethodName(), code.getParameters()));
			assertEquals(2, code.getInputs().size());
			assertEquals("set", code.getInputs().get(1).getType());
			assertEquals(1, code.getOutputs().size());
			assertArrayEquals(new String[] {"a", "b"}, code.getRemovedVariables().get(0));
			assertNull(code.getAddedVariables().get(0).getPath());
			// The same input and output models are read back from all three invoke kinds; the step
			// type is the assertion message, so a failure shows which kind broke.
			for (var invoke : List.of(code,
					newInvokeGloop("a.B").input(in).output(out).build().getStep(),
					newInvokeFlux("a.F").input(in).output(out).build().getStep())) {
				assertTrue(invoke.getInputModel(false).hasProperty("s"), invoke.getType());
				assertTrue(invoke.getOutputModel(false).hasProperty("r"), invoke.getType());
			}

			// Dotted input and output names are split into paths, so "items.item" becomes
			// ["items", "item"].
			var loop = newWhile().input("items.item").output("o").append(true).delay(3)
					.closeInput(true).closeOutput(true).repeatOnError(true).expression("x").evaluate(true)
					.step(newIterate().label("L").enabled(false).comments("c")).build().getStep();
			assertArrayEquals(new String[] {"items", "item"}, loop.getInput().getPath());
			assertArrayEquals(new String[] {"o"}, loop.getOutput().getPath());
			assertTrue(loop.isAppend() && loop.isCloseInputCursor() && loop.isCloseOutputCursor()
					&& loop.isRepeatOnError() && loop.isEvaluate());
			assertEquals(List.of(3, "x", "L", false, "c"), List.of(loop.getDelay(), loop.getExpression(),
					loop.getChildren().get(0).getLabel(), loop.getChildren().get(0).isEnabled(),
					loop.getChildren().get(0).getComments()));
			// The nested step's parent is set to the loop that holds it.
			assertSame(loop, loop.getChildren().get(0).getParent());

			var block = newTryCatchFinally()._finally(newBreak().expression("e").evaluate(true))
					.build().getStep();
			assertEquals(BlockStepType.TRY_CATCH_FINALLY, block.getBlockType());
			assertEquals(1, block.getFinallyStepChild().getChildren().size());
			// A try/finally block built with no branches still reports its block type.
			assertEquals(BlockStepType.TRY_FINALLY, newTryFinally().build().getBlockType());
			var fork = newFork().expression("x").steps(newBreak(), newRandom())
					.build().getStep();
			assertEquals(2, fork.getChildren().size());
			var concurrent = newConcurrent().async(true).build().getStep();
			assertTrue(concurrent.isAsync());
			assertEquals("gloovy", newGloovy().build().getType());
			// The target path is split at dots, as for loop inputs.
			var set = newSet("a.b", "1").eval(true).build().getStep();
			assertArrayEquals(new String[] {"a", "b"}, set.getTo());
			assertTrue(set.isEvaluate());
			// Two declarations at the same path merge into one declared variable holding both
			// properties.
			var map = newMap().declare("o", newString("a")).declare("o", newString("b")).build().getStep();
			assertEquals(1, map.getAddedVariables().size());
			assertEquals(2, map.getAddedVariables().get(0).getVariables().size());
		});
	}
}
