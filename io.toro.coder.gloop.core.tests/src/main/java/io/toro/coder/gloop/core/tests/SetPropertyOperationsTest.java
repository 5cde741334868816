/*
 * Checks the set-property operations from GloopOperationFactory on a string property, a model, a
 * service's HTTP methods, a block step's type and a while step's expression. Each operation runs
 * through Fixtures.execute, and both the observable and the underlying Gloop object are checked
 * before and after Fixtures.undo, since an operation has to change both. The second test covers
 * the rules: an unchanged value cancels, one operation can set several properties, and the body
 * parameter depends on whether a method with a body remains.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.model.AbstractGloopServiceObservable.HttpMethod.GET;
import static io.toro.coder.gloop.core.model.AbstractGloopServiceObservable.HttpMethod.POST;
import static io.toro.coder.gloop.core.operation.GloopOperationFactory.*;
import static io.toro.coder.gloop.core.tests.Fixtures.execute;
import static io.toro.coder.gloop.core.tests.Fixtures.inRealm;
import static io.toro.coder.gloop.core.tests.Fixtures.undo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.EnumSet;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.BlockStepObservable;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopStringObservable;
import io.toro.coder.gloop.core.model.WhileStepObservable;
import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.block.BlockStep;
import io.toro.gloop.service.step.block.BlockStepType;
import io.toro.gloop.service.step.whilestep.WhileStep;

/** Job 20: setting properties of properties, services and steps, with undo. */
public class SetPropertyOperationsTest {

	@Test
	void setPropertiesAndUndo() {
		inRealm(() -> {
			GloopService svc = Fixtures.service("{'input':[{'name':'s'}],'httpMethods':['GET','POST'],'bodyParameter':'s',"
					+ "'steps':[{'type':'block','blockType':'TRY_CATCH','children':[{'type':'map'}],"
					+ "'catch':{'children':[{'type':'break'}]}},{'type':'while'}]}");
			GloopServiceObservable obs = (GloopServiceObservable) Fixtures.observe(svc);
			GloopStringObservable s = obs.getInputModel().getChild("s");
			// The label comes from the property name, so "maxLength" gives "Set Max Length".
			IUndoableOperation set = createSetProperty(s, "maxLength", 5);
			assertEquals("Set Max Length", set.getLabel());
			execute(set);
			assertEquals(5, s.getMaxLength());
			assertEquals(5, s.getGloopObject().getMaxLength());
			undo();
			// Undo restores null rather than 0, as maxLength was never set on the fixture.
			assertNull(s.getGloopObject().getMaxLength());

			// Leaving only GET clears the body parameter to an empty string; the undo puts back
			// both methods and "s".
			execute(createSetHttpMethods(obs, EnumSet.of(GET)));
			assertEquals(EnumSet.of(GET), obs.getHttpMethods());
			assertEquals(Arrays.asList("GET"), svc.getMethods());
			assertEquals("", svc.getBodyParameter());
			undo();
			assertEquals(EnumSet.of(GET, POST), obs.getHttpMethods());
			assertEquals("s", svc.getBodyParameter());

			BlockStepObservable block = (BlockStepObservable) obs.getSteps().get(0);
			BlockStep blockStep = block.getStep();
			// Switching TRY_CATCH to BLOCK moves the catch's break into the block after map, so
			// the block ends with two steps and an empty catch; undo puts break back into the
			// catch and leaves map as the only child.
			execute(createSetBlockType(block, BlockStepType.BLOCK));
			assertEquals(BlockStepType.BLOCK, blockStep.getBlockType());
			assertEquals(2, block.getSteps().size());
			assertEquals(Arrays.asList("map", "break"), Arrays.asList(blockStep.getChildren().get(0).getType(),
					blockStep.getChildren().get(1).getType()));
			assertEquals(0, blockStep.getCatchStepChild().getChildren().size());
			undo();
			assertEquals(BlockStepType.TRY_CATCH, blockStep.getBlockType());
			assertEquals(1, blockStep.getChildren().size());
			assertEquals(1, block.getCatchStep().getSteps().size());
			assertEquals("break", blockStep.getCatchStepChild().getChildren().get(0).getType());

			WhileStepObservable loop = (WhileStepObservable) obs.getSteps().get(1);
			// The evaluate flag and the expression are set together; undo returns both to what a
			// while step built from {'type':'while'} had, a null expression and false.
			execute(createSetExpression(loop, true, "i < 3"));
			WhileStep whileStep = loop.getStep();
			assertEquals("i < 3", whileStep.getExpression());
			assertEquals(true, whileStep.isEvaluate());
			undo();
			assertNull(whileStep.getExpression());
			assertEquals(false, whileStep.isEvaluate());
		});
	}

	@Test
	void setPropertyRules() {
		inRealm(() -> {
			GloopService svc = Fixtures.service("{'input':[{'name':'m','type':'model'},{'name':'n','type':'integer'}],"
					+ "'httpMethods':['POST'],'bodyParameter':'m','steps':[{'type':'while'}]}");
			GloopServiceObservable obs = (GloopServiceObservable) Fixtures.observe(svc);
			GloopModelObservable m = obs.getInputModel().getChild("m");
			// An unchanged value cancels.
			assertEquals(IStatus.CANCEL, execute(createSetProperty(m, "array", false)).getSeverity());
			// A model's input type.
			execute(createSetProperty(m, "inputType", "json"));
			assertEquals("json", m.getGloopObject().getInputType());
			undo();
			assertNull(m.getGloopObject().getInputType());
			// One value for several properties, undone at once.
			execute(createSetProperty(Arrays.<PropertyObservable>asList(m, obs.getInputModel().getChild("n")), "required", true));
			assertEquals(true, m.getGloopObject().isRequired());
			assertEquals(true, svc.getInput().getGloopProperties().get(1).isRequired());
			undo();
			assertEquals(false, svc.getInput().getGloopProperties().get(1).isRequired());
			assertEquals(false, m.isRequired());
			// A method with a body keeps the body parameter. Methods are set even when the body
			// parameter is already cleared.
			execute(createSetHttpMethods(obs, EnumSet.of(GET, POST)));
			assertEquals("m", svc.getBodyParameter());
			execute(createSetHttpMethods(obs, EnumSet.of(GET)));
			execute(createSetHttpMethods(obs, EnumSet.of(POST)));
			execute(createSetHttpMethods(obs, EnumSet.of(GET)));
			assertEquals(Arrays.asList("GET"), svc.getMethods());
			assertEquals("", svc.getBodyParameter());
			// An expression is set when the evaluate flag stays as it was.
			WhileStepObservable loop = (WhileStepObservable) obs.getSteps().get(0);
			// evaluate false is the step's current flag, yet the expression is still set, and
			// undone on its own.
			execute(createSetExpression(loop, false, "i < 3"));
			assertEquals("i < 3", loop.getStep().getExpression());
			undo();
			assertNull(loop.getStep().getExpression());
		});
	}
}
