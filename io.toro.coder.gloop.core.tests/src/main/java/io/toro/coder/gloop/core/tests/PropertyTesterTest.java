/*
 * Checks that the Gloop property tester answers the workbench's enablement tests for parts of an
 * observed service: its input properties, array items, declared variables, steps and the service
 * itself. Each check turns a receiver, property and optional value into a test element in XML,
 * converts it with the Eclipse expression converter and evaluates it with the receiver as the
 * default variable. Both tests build a service from a single-quoted JSON string, wrap it with
 * Fixtures.observe and run inside Fixtures.inRealm, and read-only checks change the service before
 * later assertions.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.tests.Fixtures.inRealm;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopPropertyTester;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.MapStepObservable;
import io.toro.gloop.object.property.GloopModel;

/** Job 5: enablement tests on model elements, evaluated as the workbench does. */
public class PropertyTesterTest {
	/** A {@code <test>} element as a plug-in's enablement would hold it. */
	static boolean test(Object receiver, String property, String value) throws Exception {
		// The property is prefixed with the io.toro.coder.gloop.core namespace so the framework
		// can find the tester, and forcePluginActivation lets it load the tester's plug-in. The
		// value attribute is left out when value is null, so flag properties like hasParent test
		// only the property; for example receiver a, "type", "string" gives a test of
		// io.toro.coder.gloop.core.type with value 'string'.
		String xml = "<test forcePluginActivation='true' property='io.toro.coder.gloop.core." + property + "'"
				+ (value == null ? "" : " value='" + value + "'") + "/>";
		Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		// Only EvaluationResult.TRUE counts as a pass, so both FALSE and NOT_LOADED come back as
		// false.
		return ExpressionConverter.getDefault().perform(element)
				.evaluate(new EvaluationContext(null, receiver)) == EvaluationResult.TRUE;
	}

	@Test
	void propertiesStepsAndServicesAreTested() {
		inRealm(() -> {
			GloopServiceObservable svc = (GloopServiceObservable) Fixtures.observe(Fixtures.service("{'name':'svc',"
					+ "'input':[{'name':'a','type':'string'}],'steps':[{'type':'map','label':'  '},{'type':'map','label':'L'}]}"));
			GloopObjectObservable<?> a = svc.getInputModel().getChild("a");
			assertTrue(test(a, "type", "string"));
			assertFalse(test(a, "type", "integer"));
			// Both checks must hold: the name matches the value, and an input property has a
			// parent.
			assertTrue(test(a, "name", "a") && test(a, "hasParent", null));
			assertFalse(test(a, "isArray", null));
			// The first step's label is two spaces, so a blank label counts as no label, while the
			// second step's 'L' does.
			assertFalse(test(svc.getSteps().get(0), "hasLabel", null));
			assertTrue(test(svc.getSteps().get(1), "hasLabel", null) && test(svc.getSteps().get(1), "label", "L"));
			// The service itself answers its name and the type "gloop".
			assertTrue(test(svc, "name", "svc") && test(svc, "type", "gloop"));
		});
	}

	@Test
	void eachReceiverAnswersItsOwnProperties() {
		inRealm(() -> {
			GloopServiceObservable svc = (GloopServiceObservable) Fixtures.observe(Fixtures.service("{'input':["
					+ "{'name':'open','allowExtraProperties':true,'children':[{'name':'s'}]},{'name':'closed','children':[{'name':'t'}]},"
					+ "{'name':'ref','reference':'x.Y'},{'name':'items','array':true,'value':['v']},"
					+ "{'name':'legs','array':true,'children':[{'name':'k'}],'value':[{'k':'v'}]}],"
					+ "'steps':[{'type':'map','enabled':false,'addedVariables':[{'variables':[{'name':'d','children':[{'name':'e'}]}]}]}]}"));
			GloopModelObservable open = svc.getInputModel().getChild("open");
			// a non-model answers from its parent model
			assertTrue(test(open.getChild("s"), "isAllowExtraProperties", null));
			// The model 'closed' was built without allowExtraProperties, so its child t answers
			// false where s under 'open' answers true.
			assertFalse(test(((GloopModelObservable) svc.getInputModel().getChild("closed")).getChild("t"), "isAllowExtraProperties", null));
			assertTrue(test(open, "isAllowExtraProperties", null) && test(open, "isReferenceAllowExtraProperties", null));
			assertTrue(test(svc.getInputModel().getChild("ref"), "isReferenceModel", null));
			// Neither check may hold: 'open' has no reference, and s is a plain child rather than
			// a property of a reference.
			assertFalse(test(open, "isReferenceModel", null) || test(open.getChild("s"), "isReferenceProperty", null));
			// array items compare the value's simple class name as type, its full name as typeClass
			Object item = svc.getInputModel().getChild("items").getArrayItems().get(0);
			assertTrue(test(item, "type", "String") && test(item, "typeClass", "java.lang.String"));
			assertFalse(test(item, "type", "string"));
			// An array item counts as having a parent, the array property it came from.
			assertTrue(test(item, "hasParent", null));
			// an item of a model array answers with its model's type
			Object leg = svc.getInputModel().getChild("legs").getArrayItems().get(0);
			assertTrue(test(leg, "type", "model") && test(leg, "typeClass", GloopModel.class.getName()));
			// declared variables and their children
			MapStepObservable map = (MapStepObservable) svc.getSteps().get(0);
			GloopModelObservable d = (GloopModelObservable) map.getDeclaredVariables().get(0).getVariables().get(0);
			// Both the declared model d and its child e answer true, while an ordinary input model
			// does not.
			assertTrue(test(d.getChild("e"), "isDeclaredProperty", null) && test(d, "isDeclaredProperty", null));
			assertFalse(test(open, "isDeclaredProperty", null));
			// read-only through the parent chain
			assertFalse(test(open.getChild("s"), "isReadOnly", null) || test(map, "isReadOnly", null));
			// Both the service and the input model are set read-only before the next check, so it
			// shows that the flag reaches the child s and the map step once both are set.
			svc.setReadOnly(true);
			svc.getInputModel().setReadOnly(true);
			assertTrue(test(open.getChild("s"), "isReadOnly", null) && test(map, "isReadOnly", null));
			// The map step was built with enabled false, and the service is the top of the tree,
			// so it has no parent.
			assertFalse(test(map, "isEnabled", null) || test(svc, "hasParent", null));
			assertTrue(test(map, "type", "map") && test(map, "hasParent", null));
			// Called directly with a plain String receiver, the tester answers false even though
			// the expected value matches the string.
			assertFalse(new GloopPropertyTester().test("a", "name", null, "a"));
		});
	}
}
