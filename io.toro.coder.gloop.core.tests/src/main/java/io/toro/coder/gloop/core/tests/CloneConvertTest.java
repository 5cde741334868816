/*
 * Exercises the factory operations that copy and retype the observable model: convertTo, clone,
 * makeStepFromType and the special $gloop items, together with GloopUtil.setValue. Each test
 * builds a service from single-quoted JSON with Fixtures.service, wraps it with Fixtures.observe
 * inside a realm, then checks which settings survive, which are dropped and where each result's
 * parent points. All calls share one resolver that is created empty.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.model.GloopObservableFactory.convertTo;
import static io.toro.coder.gloop.core.tests.Fixtures.inRealm;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import io.toro.coder.gloop.core.model.*;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.gloop.resolver.GloopResolver;

/** Job 13: clone, convert, special items, copying values. */
public class CloneConvertTest {
	/**
	 * Created once and shared by every clone, conversion and setValue call in these tests.
	 */
	private static final GloopResolver EMPTY = CoderGloopResolver.empty();

	/**
	 * The fixtures return a generic observable; every JSON here describes a service, so the cast
	 * holds.
	 */
	private static GloopServiceObservable observe(String json) throws Exception {
		return (GloopServiceObservable) Fixtures.observe(Fixtures.service(json));
	}

	@Test
	void convertCreateAndCopy() {
		inRealm(() -> {
			GloopServiceObservable svc = observe("{'input':[{'name':'a','required':true,'value':'v'},"
					+ "{'name':'m','allowExtraProperties':true,'children':[{'name':'x','type':'integer'}]},"
					+ "{'name':'src','type':'model','children':[{'name':'x','type':'integer','value':1},"
					+ "{'name':'y','value':'2'}]}],'steps':[{'type':'while','label':'L'}]}");
			GloopModelObservable in = svc.getInputModel();
			// Converting string a to integer keeps its name and required flag but drops its value,
			// and the result has no parent.
			GloopObjectObservable<?> a = convertTo(in.getChild("a"), "integer");
			assertInstanceOf(GloopNumberObservable.class, a);
			assertEquals("a", a.getName());
			assertTrue(a.isRequired());
			assertNull(a.getParent());
			assertNull(a.getValue());
			assertInstanceOf(MapStepObservable.class, GloopObservableFactory.makeStepFromType("map"));
			// An unknown step type gives null rather than an exception.
			assertNull(GloopObservableFactory.makeStepFromType("nope"));
			// A while step converted to iterate keeps its label and is no longer a while step.
			StepObservable<?> iterate = convertTo(svc.getStep(0), "iterate");
			assertFalse(iterate instanceof WhileStepObservable);
			assertEquals("L", iterate.getLabel());
			assertEquals("$gloopIndex", GloopObservableFactory.makeGloopIndex(in).getName());
			// m allows extra properties, so copying src into it sets x to the integer 1 and adds y
			// with value "2" as a new child whose parent is m.
			GloopUtil.setValue(in.getChild("m"), in.getChild("src"), EMPTY);
			GloopModelObservable m = in.getChild("m");
			assertEquals(1, m.getChild("x").getValue());
			assertEquals("2", m.getChild("y").getValue());
			assertTrue(m.getGloopObject().hasProperty("y"));
			assertSame(m, m.getChild("y").getParent());
		});
	}

	@Test
	void clonesAreDetachedCopies() {
		inRealm(() -> {
			GloopServiceObservable svc = observe("{'input':[{'name':'m','children':[{'name':'x','value':'1'}]},"
					+ "{'name':'arr','type':'model','array':true,'value':[{'x':'1'}],'children':[{'name':'x'}]}],"
					+ "'steps':[{'type':'map','lines':[{'from':['a'],'to':['b']}],"
					+ "'addedVariables':[{'path':['b'],'variables':[{'name':'t'}]}]},"
					+ "{'type':'invokeCode','className':'io.x.U','methodName':'f','input':[{'name':'s'}]}]}");
			GloopModelObservable m = svc.getInputModel().getChild("m");
			// The copy has no parent, and renaming its child leaves the original's x in place.
			GloopModelObservable copy = GloopObservableFactory.clone(EMPTY, m);
			assertNull(copy.getParent());
			copy.getChild("x").setName("y");
			assertEquals("1", copy.getChild("y").getValue());
			assertTrue(m.getGloopObject().hasProperty("x"));
			GloopObjectObservable<?> arr = svc.getInputModel().getChild("arr");
			// Cloning an array item also copies the model it holds, so the two raw values are
			// different objects.
			Object item = GloopObservableFactory.clone(EMPTY, arr.getArrayItems().get(0)).getRawValue();
			assertInstanceOf(GloopModelObservable.class, item);
			assertNotSame(arr.getArrayItems().get(0).getRawValue(), item);

			// A cloned step is detached; changing a line's target in the clone leaves the original
			// line at "b".
			MapStepObservable map = GloopObservableFactory.clone(svc.<MapStepObservable>getStep(0), EMPTY);
			assertNull(map.getParent());
			map.getLines().get(0).setTo(new String[] {"c"});
			assertArrayEquals(new String[] {"b"}, svc.<MapStepObservable>getStep(0).getLines().get(0).getTo());
			assertEquals("t", map.getDeclaredVariables().get(0).getVariables().get(0).getName());
			StepObservable<?> code = GloopObservableFactory.clone(svc.<StepObservable<?>>getStep(1), EMPTY);
			assertEquals("s", ((InvokeStepObservable<?>) code).getInputModel()
					.getProperties().get(0).getName());
		});
	}

	@Test
	void convertKeepsWhatBothTypesShare() {
		inRealm(() -> {
			GloopServiceObservable svc = observe("{'input':[{'name':'s','array':true,'minArraySize':1,'comments':'c'}],"
					+ "'steps':[{'type':'iterate','input':['i'],'output':['o'],'append':true,'delay':3},"
					+ "{'type':'break','expression':'x','evaluate':true},{'type':'invokeCode','async':true}]}");
			// Converting to boolean keeps the array flag, minimum array size and comments.
			GloopObjectObservable<?> b = convertTo(svc.getInputModel().getChild("s"), "boolean");
			assertEquals("boolean", b.getType());
			assertTrue(b.isArray());
			assertEquals(1, b.getMinArraySize());
			assertEquals("c", b.getComments());
			// From iterate to while the output path, append flag and delay carry over, but the
			// input path does not.
			WhileStepObservable loop = (WhileStepObservable) convertTo(svc.getStep(0), "while");
			assertArrayEquals(new String[] {"o"}, loop.getOutputPath());
			assertNull(loop.getInputPath());
			assertTrue(loop.isAppend());
			assertEquals(3, loop.getDelay());
			// From break to while the expression and evaluate flag carry over; break to iterate
			// drops the expression.
			loop = (WhileStepObservable) convertTo(svc.getStep(1), "while");
			assertEquals("x", loop.getExpression());
			assertTrue(loop.isEvaluate());
			assertNull(((IterateStepObservable<?>) convertTo(svc.getStep(1), "iterate")).getExpression());
			// The async flag survives a conversion between invoke kinds.
			assertTrue(((AsyncableStep) convertTo(svc.getStep(2), "invokeGloop")).isAsync());
			// For an unknown type the very same step object is returned.
			assertSame(svc.getStep(2), convertTo(svc.getStep(2), "nope"));
		});
	}

	@Test
	void specialItemsAndValueCopies() {
		inRealm(() -> {
			GloopServiceObservable svc = observe("{'input':[{'name':'m','children':[{'name':'x'}]},"
					+ "{'name':'src','type':'model','children':[{'name':'x','value':'1'},{'name':'y'}]},"
					+ "{'name':'models','type':'model','array':true,'children':[{'name':'x'}]},"
					+ "{'name':'copies','type':'model','array':true,'children':[{'name':'x'}]},"
					+ "{'name':'strs','array':true,'value':['a']},{'name':'more','array':true,'value':['b','c']},"
					+ "{'name':'one','value':'d'}]}");
			GloopModelObservable in = svc.getInputModel();
			// The exception model is named $gloopException, has message and className children and
			// is attached under m.
			GloopModelObservable ex = GloopObservableFactory.makeGloopExceptionModel(in.getChild("m"));
			assertEquals("$gloopException", ex.getName());
			assertTrue(ex.getChild("message") != null && ex.getChild("className") != null);
			assertSame(in.getChild("m").getGloopObject(), ex.getGloopObject().getParent());
			assertEquals("$gloopCount", GloopObservableFactory.makeGloopCount(in).getName());

			// m does not allow extra properties, so only x takes the value "1" and y is not added.
			GloopUtil.setValue(in.getChild("m"), in.getChild("src"), EMPTY);
			GloopModelObservable m = in.getChild("m");
			assertEquals("1", m.getGloopObject().getGloopProperties().get(0).getValue());
			assertNull(m.getChild("y"));
			// Copying a model into a model array appends a new copy whose parent is the array.
			GloopUtil.setValue(in.getChild("models"), in.getChild("src"), EMPTY);
			Object item = in.getChild("models").getArrayItems().get(0).getRawValue();
			assertNotSame(in.getChild("src"), item);
			assertEquals(1, ((List<?>) in.getChild("models").getGloopObject().getRawValue()).size());
			assertSame(in.getChild("models"), ((GloopModelObservable) item).getParent());
			// Copying between model arrays copies the items and attaches them to the target array.
			GloopUtil.setValue(in.getChild("copies"), in.getChild("models"), EMPTY);
			GloopModelObservable copy = (GloopModelObservable) in.getChild("copies").getArrayItems().get(0).getRawValue();
			assertSame(in.getChild("copies").getGloopObject(), copy.getGloopObject().getParent());
			// Values are appended to a string array: ["a"] plus the array ["b", "c"] plus the
			// single "d" gives a, b, c, d.
			GloopUtil.setValue(in.getChild("strs"), in.getChild("more"), EMPTY);
			GloopUtil.setValue(in.getChild("strs"), in.getChild("one"), EMPTY);
			assertEquals(List.of("a", "b", "c", "d"), in.getChild("strs").getGloopObject().getRawValue());
		});
	}
}
