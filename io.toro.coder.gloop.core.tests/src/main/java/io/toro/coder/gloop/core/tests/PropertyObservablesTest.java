/*
 * Drives the name-based PropertyObservable API, setPropertyValue and getPropertyValue, on the
 * service, input children of each type, steps and map parts, all inside Fixtures.inRealm. check
 * sets each name and value pair, reads it back and expects a matching PropertyChangeEvent. The
 * other tests cover empty values stored as null, unknown names returning false, and read-only
 * type. They also cover display strings derived for lines, scripts, invoke steps and block
 * children, and events from nested parts reaching the service listener.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.tests.Fixtures.inRealm;
import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.junit.jupiter.api.Test;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.coder.gloop.core.model.*;
import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable.HttpMethod;
import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.block.BlockStep;
import io.toro.gloop.service.step.block.BlockStepType;

/** Job 12: named properties of the observables, written through with change events. */
public class PropertyObservablesTest {
	/**
	 * One input of each kind under test: s is a string by default, then integer, character, date,
	 * object and model. The steps, indexed by position in the tests, are 0 map (a plain line, a
	 * set line, an added variable), 1 while with a break child, 2 concurrent, 3 gloovy, 4
	 * invokeCode, 5 invokeFlux and 6 block.
	 */
	private static final String SERVICE = "{'input':[{'name':'s'},{'name':'n','type':'integer'},"
			+ "{'name':'c','type':'character'},{'name':'d','type':'date'},{'name':'o','type':'object'},"
			+ "{'name':'m','type':'model','children':[{'name':'x'}]}],'steps':["
			+ "{'type':'map','lines':[{'from':['a'],'to':['b']},{'type':'set','to':['c']}],"
			+ "'addedVariables':[{'path':['b'],'variables':[{'name':'t'}]}]},"
			+ "{'type':'while','children':[{'type':'break'}]},{'type':'concurrent'},{'type':'gloovy'},"
			+ "{'type':'invokeCode','className':'io.x.Util','methodName':'trim','parameters':['java.lang.String'],"
			+ "'returnType':'java.lang.String','input':[{'name':'s'}]},"
			+ "{'type':'invokeFlux','name':'a.F','input':[{'name':'m','type':'model'}]},{'type':'block'}]}";

	private static GloopServiceObservable observe(String json) throws Exception {
		return (GloopServiceObservable) Fixtures.observe(Fixtures.service(json));
	}

	/* Sets the property, reads it back, and expects an event with that name and value. */
	private static void check(PropertyObservable o, Object... pairs) {
		// pairs alternates name and value, so an odd count fails at pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2) {
			String name = (String) pairs[i];
			Object value = pairs[i + 1];
			List<PropertyChangeEvent> events = new ArrayList<>();
			// Listeners from earlier pairs are never removed, so one observable collects a
			// listener per pair. The check only needs some event in this pair's list to match.
			o.addPropertyChangeListener(events::add);
			assertTrue(o.setPropertyValue(name, value), name);
			// deepEquals lets array values such as new String[] {"x"} compare by content.
			assertTrue(Objects.deepEquals(value, o.getPropertyValue(name)), name);
			assertTrue(events.stream().anyMatch(e -> name.equals(e.getPropertyName())
					&& Objects.deepEquals(value, e.getNewValue())), name);
		}
	}

	@Test
	void propertiesAreWrittenThroughWithEvents() {
		inRealm(() -> {
			GloopService service = Fixtures.service("{'input':[{'name':'a','comments':'c'}],"
					+ "'steps':[{'type':'iterate','input':['a']},{'type':'block'}]}");
			GloopServiceObservable svc = (GloopServiceObservable) Fixtures.observe(service);
			List<PropertyChangeEvent> events = new ArrayList<>();
			svc.addPropertyChangeListener(events::add);
			GloopObjectObservable<?> a = svc.getInputModel().getChild("a");
			assertTrue(a.setPropertyValue("comments", ""));
			assertNull(service.getInput().getGloopProperties().get(0).getComments());
			assertEquals("comments", events.get(0).getPropertyName());
			assertNull(events.get(0).getNewValue());
			PropertyObservable iterate = svc.getStep(0);
			iterate.setPropertyValue("inputPath", new String[0]);
			assertNull(iterate.getPropertyValue("inputPath"));
			assertEquals("inputPath", events.get(1).getPropertyName());
			// The string TRY_CATCH is turned into the BlockStepType enum on the wrapped step.
			svc.getStep(1).setPropertyValue("blockType", "TRY_CATCH");
			assertEquals(BlockStepType.TRY_CATCH, ((BlockStep) service.getSteps().get(1)).getBlockType());
			// Unknown names return false for properties, steps and the service alike.
			assertFalse(a.setPropertyValue("nope", 1));
			assertFalse(iterate.setPropertyValue("nope", 1));
			assertFalse(svc.setPropertyValue("nope", 1));
		});
	}

	@Test
	void everyKindHandlesItsNames() {
		inRealm(() -> {
			GloopServiceObservable svc = observe(SERVICE);
			GloopModelObservable in = svc.getInputModel();
			check(in.getChild("s"), "alias", "al", "comments", "c", "defaultValue", "d", "allowNull", false,
					"required", true, "maxArraySize", 3, "minArraySize", 1, "namespaceUri", "urn:x",
					"validateExpression", "v", "outputExpression", "o", "xmlAttribute", true, "minLength", 1,
					"maxLength", 5, "inputType", "password", "choices", Set.of("p", "q"), "allowOtherValues", false,
					"array", true);
			assertEquals("string", in.getChild("s").getPropertyValue("type"));
			// Setting namespaceUri to null clears it on the Gloop object itself.
			in.getChild("s").setPropertyValue("namespaceUri", null);
			assertNull(in.getChild("s").getGloopObject().getNamespaceUri());
			// type can be read but not set through this API.
			assertFalse(in.getChild("s").setPropertyValue("type", "integer"));
			check(in.getChild("n"), "min", 1, "max", 9);
			// Character bounds are given and read back as char values.
			check(in.getChild("c"), "min", 'a', "max", 'z');
			check(in.getChild("d"), "xmlType", "date", "dateFormats", List.of("yyyy"));
			// A blank date default is stored as null.
			in.getChild("d").setPropertyValue("defaultValue", "  ");
			assertNull(in.getChild("d").getDefaultValue());
			check(in.getChild("o"), "objectClassName", "java.util.UUID");
			check(in.getChild("m"), "allowExtraProperties", true, "reference", "pkg.M");

			MapStepObservable map = svc.getStep(0);
			check(map, "label", "L", "comments", "c", "enabled", false);
			// Line paths are String arrays, compared by content through check.
			check(map.getLines().get(0), "from", new String[] {"x"}, "to", new String[] {"y"}, "priority", 2);
			check(map.getLines().get(1), "expression", "1", "evaluate", true);
			check(map.getDeclaredVariables().get(0), "targetPath", new String[] {"z"});
			// A null targetPath leaves the variable's path as an empty string.
			map.getDeclaredVariables().get(0).setPropertyValue("targetPath", null);
			assertEquals("", map.getDeclaredVariables().get(0).getPath());
			check(svc.getStep(1), "expression", "x", "evaluate", true, "inputPath", new String[] {"a"},
					"outputPath", new String[] {"b"}, "append", true, "delay", 5, "closeInputCursor", true,
					"closeOutputCursor", true, "repeatOnError", true);
			// The while step's break child is reached through getStep on the nestable step and
			// takes an expression.
			check(((NestableStepObservable<?>) svc.getStep(1)).getStep(0), "expression", "e");
			check(svc.getStep(2), "async", true);
			check(svc.getStep(3), "gloovyScript", "a\n\tb");
			check(svc.getStep(4), "async", true);
			// Index 5, the invokeFlux step, is not checked for properties here; step 6 is the
			// block.
			check(svc.getStep(6), "blockType", BlockStepType.TRY_FINALLY);
			check(svc, "name", "svc", "comments", "c", "validateInput", true, "validateOutput", true,
					"bodyParameter", "id", "httpMethods", Set.of(HttpMethod.GET), "urlPaths", List.of("/x"));
		});
	}

	@Test
	void displayExtras() {
		inRealm(() -> {
			GloopServiceObservable svc = observe(SERVICE);
			MapStepObservable map = svc.getStep(0);
			assertEquals("'a' \u2192 'b'", map.getLines().get(0).getFromToString());
			assertEquals("'c'", map.getLines().get(1).getFromToString());
			GloovyStepObservable gloovy = svc.getStep(3);
			// The tab in the second line is shown as four spaces. A script of one line yields no
			// script lines at all.
			gloovy.setGloovyScript("a\n\tb");
			assertEquals(2, gloovy.getScriptLines().size());
			assertEquals("    b", gloovy.getScriptLines().get(1).getLine());
			gloovy.setGloovyScript("one line");
			assertTrue(gloovy.getScriptLines().isEmpty());
			InvokeStepObservable<?> code = svc.getStep(4);
			// The signature drops the package: io.x.Util with trim gives Util.trim. Parameter
			// types are simple names keyed by input name.
			assertEquals("Util.trim", code.getSignature());
			assertEquals(Map.of("s", "String"), code.getParameterTypes());
			assertEquals("String", code.getReturnType());
			InvokeStepObservable<?> flux = svc.getStep(5);
			assertEquals("a.F", flux.getSignature());
			// A model input of an invokeFlux step is typed GloopModel.
			assertEquals(Map.of("m", "GloopModel"), flux.getParameterTypes());
			BlockStepObservable block = svc.getStep(6);
			assertEquals("Try", ((BlockStepChildObservable) block.getTryStep()).getChildType());
			assertEquals("Catch", block.getCatchStep().getChildType());
			assertEquals("Finally", block.getFinallyStep().getChildType());
		});
	}

	@Test
	void changesInsideNestedPartsReachTheService() {
		inRealm(() -> {
			GloopServiceObservable svc = observe(SERVICE);
			List<PropertyChangeEvent> events = new ArrayList<>();
			svc.addPropertyChangeListener(events::add);
			svc.getOutputModel().setPropertyValue("comments", "o");
			BlockStepObservable block = svc.getStep(6);
			block.getCatchStep().setPropertyValue("label", "c");
			block.getFinallyStep().setPropertyValue("label", "f");
			assertEquals(3, events.size());
		});
	}
}
