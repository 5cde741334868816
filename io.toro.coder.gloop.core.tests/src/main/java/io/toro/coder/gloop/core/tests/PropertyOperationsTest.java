/*
 * Runs GloopOperationFactory operations through Fixtures.execute, undo and redo on an input model
 * m built from JSON. After each step it checks both the observable tree and the underlying Gloop
 * model. names asserts that observable and Gloop children agree in order and parentage, so every
 * check through it also proves the two trees stayed in step. Covers adding with generated names,
 * converting, deleting, cutting, moving in four directions or to a target, and adding, deleting
 * and moving array items. Operations that must do nothing end with IStatus.CANCEL and leave the
 * names unchanged.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.model.builder.object.GloopModelBuilder.newModel;
import static io.toro.coder.gloop.core.model.builder.object.GloopStringBuilder.newString;
import static io.toro.coder.gloop.core.operation.GloopOperationFactory.*;
import static io.toro.coder.gloop.core.tests.Fixtures.execute;
import static io.toro.coder.gloop.core.tests.Fixtures.inRealm;
import static io.toro.coder.gloop.core.tests.Fixtures.redo;
import static io.toro.coder.gloop.core.tests.Fixtures.undo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

import io.toro.coder.gloop.core.model.GloopArrayItem;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopPropertyObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.object.property.GloopObject;

/** Jobs 17-19: undoable edits of properties and array items. */
public class PropertyOperationsTest {

	/** Input model "m" of a service read from JSON, with the given children. */
	static GloopModelObservable model(String children) throws Exception {
		return Fixtures.observe(Fixtures.service("{'input':[{'name':'m','type':'model','children':[" + children + "]}]}"))
				.getInputModel().getChild("m");
	}

	/** The child names, checked to be the same on the Gloop model. */
	static String names(GloopModelObservable m) {
		// Also asserts that each child's Gloop parent is m's Gloop object, which catches a move
		// that updates the observable list but not the Gloop tree.
		String names = m.getProperties().stream().map(GloopObjectObservable::getName).collect(Collectors.joining(","));
		assertEquals(names, m.getGloopObject().getGloopProperties(false).stream().map(GloopObject::getName)
				.collect(Collectors.joining(",")));
		m.getProperties().forEach(p -> assertSame(m.getGloopObject(), p.getGloopObject().getParent()));
		return names;
	}

	/**
	 * a, then a model sub holding x, then b; the order a,sub,b is where the move tests start.
	 */
	static final String ABC = "{'name':'a'},{'name':'sub','type':'model','children':[{'name':'x'}]},{'name':'b'}";

	@Test
	void addDeleteCutAndConvert() {
		inRealm(() -> {
			GloopModelObservable m = model("{'name':'string'},{'name':'n','type':'integer'}");
			GloopObjectObservable<?> s = m.getChild("string");
			// An unnamed string. Its name is derived on add, and string is taken, so it becomes
			// string1.
			GloopObjectObservable<?> added = newString(null).build();
			// Index -1 appends at the end.
			assertEquals(IStatus.OK, execute(createAddGloopObject(m, added, -1)).getSeverity());
			assertEquals("string,n,string1", names(m));
			undo();
			assertEquals("string,n", names(m));
			redo();
			assertEquals("string,n,string1", names(m));
			undo();

			// Converting keeps the property's position and name, and the Gloop property's type
			// changes along with the observable's.
			execute(createConvertTo(s, "boolean"));
			assertEquals("boolean", m.getProperties().get(0).getType());
			assertEquals("boolean", m.getGloopObject().getGloopProperties(false).get(0).getType());
			assertEquals("string,n", names(m));
			undo();
			// Undo restores the very same observable and Gloop object, not new ones.
			assertSame(s, m.getProperties().get(0));
			assertSame(s.getGloopObject(), m.getGloopObject().getGloopProperties(false).get(0));

			execute(createDeleteGloopObject(s));
			assertEquals("n", names(m));
			undo();
			assertEquals("string,n", names(m));
		});
	}

	@Test
	void addRules() {
		inRealm(() -> {
			// Unnamed children of one batch get distinct names.
			GloopModelObservable m = model("{'name':'string'}");
			// Both unnamed strings go in at index 0, ahead of the existing string, as string1 and
			// string2.
			execute(createAddGloopObjects(m, Arrays.asList(newString(null).build(), newString(null).build()), 0));
			assertEquals("string1,string2,string", names(m));
			// A reference property whose model disallows extra properties takes no new child.
			GloopModelObservable r = newModel("r").reference("pkg.Ref")
					.referenceModel(newModel("Ref").properties(newModel("sub"))).build();
			GloopModelObservable sub = (GloopModelObservable) r.getReferenceProperties().get(0);
			assertEquals(IStatus.CANCEL, execute(createAddGloopObject(sub, newString("x").build(), -1)).getSeverity());
			// The empty name list shows the cancelled add touched neither the observable nor the
			// Gloop sub.
			assertEquals("", names(sub));
			// Cut skips read-only properties and removes array items.
			GloopModelObservable c = model("{'name':'ro'},{'name':'arr','array':true,'value':['p','q']},{'name':'z'}");
			// ro is marked read-only only on the observable.
			c.getChild("ro").setReadOnly(true);
			GloopObjectObservable<?> arr = c.getChild("arr");
			// The cut skips ro, removes p from arr's value as an array item, and removes z as a
			// property.
			execute(createCut(Arrays.<GloopPropertyObservable>asList(c.getChild("ro"), arr.getArrayItems().get(0), c.getChild("z"))));
			assertEquals("ro,arr", names(c));
			assertEquals(Arrays.asList("q"), arr.getGloopObject().getRawValue());
			// One undo restores both the removed property and the removed array value.
			undo();
			assertEquals("ro,arr,z", names(c));
			assertEquals(Arrays.asList("p", "q"), arr.getGloopObject().getRawValue());
		});
	}

	@Test
	void moveProperties() {
		inRealm(() -> {
			GloopModelObservable m = model(ABC);
			GloopModelObservable sub = m.getChild("sub");
			GloopObjectObservable<?> b = m.getChild("b");
			// Up swaps b with the sibling above it, sub.
			execute(createMoveGloopObjects(Arrays.asList(b), "up"));
			assertEquals("a,b,sub", names(m));
			undo();
			assertEquals("a,sub,b", names(m));
			// Right moves b into the model directly above it, sub, where it lands after x.
			execute(createMoveGloopObjects(Arrays.asList(b), "right"));
			assertEquals("a,sub", names(m));
			assertEquals("x,b", names(sub));
			undo();
			assertEquals("a,sub,b", names(m));
			assertEquals("x", names(sub));
		});
	}

	@Test
	void moveRules() {
		inRealm(() -> {
			GloopModelObservable m = model(ABC + ",{'name':'x'}");
			GloopModelObservable sub = m.getChild("sub");
			GloopObjectObservable<?> x = sub.getChild("x");
			// The first item cannot go up, the last not down, the top model not left; a name
			// clash cancels a move right or left.
			assertEquals(IStatus.CANCEL, execute(createMoveGloopObjects(Arrays.asList(m.getChild("a")), "up")).getSeverity());
			assertEquals(IStatus.CANCEL, execute(createMoveGloopObjects(Arrays.asList(m.getChild("x")), "down")).getSeverity());
			assertEquals(IStatus.CANCEL, execute(createMoveGloopObjects(Arrays.asList(m), "left")).getSeverity());
			assertEquals(IStatus.CANCEL, execute(createMoveGloopObjects(Arrays.asList(m.getChild("x")), "right")).getSeverity());
			// x moving left out of sub would clash with the x already in m.
			assertEquals(IStatus.CANCEL, execute(createMoveGloopObjects(Arrays.asList(x), "left")).getSeverity());
			assertEquals("a,sub,b,x", names(m));
			assertEquals("x", names(sub));
			// Left lands just after the old parent; nothing above a gives no model to move into.
			m.getChild("x").setName("y");
			execute(createMoveGloopObjects(Arrays.asList(x), "left"));
			// x lands right after its old parent, sub, and ahead of b.
			assertEquals("a,sub,x,b,y", names(m));
			undo();
			assertEquals("a,sub,b,y", names(m));
			assertEquals(IStatus.CANCEL, execute(createMoveGloopObjects(Arrays.asList(m.getChild("a")), "right")).getSeverity());
			// Moving to a target: after a sibling, or first when the target is the parent.
			execute(createMoveGloopObjects(m, Arrays.asList(m.getChild("a"), m.getChild("b")), m.getChild("y")));
			assertEquals("sub,y,a,b", names(m));
			undo();
			assertEquals("a,sub,b,y", names(m));
			// When the target is the parent sub itself, b goes in first, ahead of x.
			execute(createMoveGloopObjects(sub, Arrays.asList(m.getChild("b")), sub));
			assertEquals("b,x", names(sub));
			undo();
			assertEquals("a,sub,b,y", names(m));
		});
	}

	@Test
	void arrayItems() {
		inRealm(() -> {
			GloopModelObservable m = model("{'name':'arr','array':true,'value':['x','y']}");
			GloopObjectObservable<?> arr = m.getChild("arr");
			// raw is taken once, so the later assertions on it show that the operations change
			// this same list in place.
			List<?> raw = (List<?>) arr.getGloopObject().getRawValue();
			// A new item is appended as null.
			execute(createAddArrayItem(CoderGloopResolver.empty(), arr));
			assertEquals(3, arr.getArrayItems().size());
			assertEquals(Arrays.asList("x", "y", null), raw);
			undo();
			assertEquals(Arrays.asList("x", "y"), raw);
			GloopArrayItem x = arr.getArrayItems().get(0);
			execute(createDeleteArrayItem(arr, x));
			assertEquals(Arrays.asList("y"), raw);
			undo();
			// Undoing the delete restores the same GloopArrayItem instance at its old index.
			assertSame(x, arr.getArrayItems().get(0));
			assertEquals(Arrays.asList("x", "y"), raw);
			// The second item moves up, so y and x swap; x's item object follows its value to
			// index 1.
			execute(createMoveArrayItems(Arrays.asList(arr.getArrayItems().get(1)), "up"));
			assertEquals(Arrays.asList("y", "x"), raw);
			assertSame(x, arr.getArrayItems().get(1));
			undo();
			assertEquals(Arrays.asList("x", "y"), raw);
			// equal values: the removed or moved item's own slot changes
			GloopObjectObservable<?> codes = model("{'name':'codes','type':'integer','array':true,'value':[7,8,7]}").getChild("codes");
			List<?> values = (List<?>) codes.getGloopObject().getRawValue();
			// Deleting index 2 of [7,8,7] must leave [7,8]. A removal by value would have hit the
			// first 7 and left [8,7].
			execute(createDeleteArrayItem(codes, codes.getArrayItems().get(2)));
			assertEquals(Arrays.asList(7, 8), values);
			undo();
			assertEquals(Arrays.asList(7, 8, 7), values);
			// Moving index 2 up swaps it with 8, giving [7,7,8].
			execute(createMoveArrayItems(Arrays.asList(codes.getArrayItems().get(2)), "up"));
			assertEquals(Arrays.asList(7, 7, 8), values);
		});
	}

	@Test
	void arrayItemRules() {
		inRealm(() -> {
			GloopModelObservable m = model("{'name':'s'},{'name':'arr','array':true,'value':['x','y']},"
					+ "{'name':'ms','type':'model','array':true,'children':[{'name':'k'}],'value':[{'k':'v'}]}");
			GloopObjectObservable<?> arr = m.getChild("arr");
			// Not an array, out of bounds, a target that is not an array: nothing happens.
			assertEquals(IStatus.CANCEL, execute(createAddArrayItem(CoderGloopResolver.empty(), m.getChild("s"))).getSeverity());
			assertEquals(IStatus.CANCEL, execute(createMoveArrayItems(Arrays.asList(arr.getArrayItems().get(0)), "up")).getSeverity());
			assertEquals(IStatus.CANCEL, execute(createMoveArrayItems(Arrays.asList(arr.getArrayItems().get(1)), "down")).getSeverity());
			// With s as the target, which is not an array, even a valid item is not moved.
			assertEquals(IStatus.CANCEL, execute(createMoveArrayItems(m.getChild("s"), Arrays.asList(arr.getArrayItems().get(0)), null)).getSeverity());
			// An element of a model array is a single model shaped as the element model.
			GloopModelObservable ms = m.getChild("ms");
			// Inserts at index 0 of a model array that already holds one element, so the list
			// grows to two with the new element first.
			execute(createAddArrayItem(CoderGloopResolver.empty(), ms, 0));
			// The raw value of a model array item is a GloopModelObservable carrying the element
			// model's children.
			GloopModelObservable item = (GloopModelObservable) ms.getArrayItems().get(0).getRawValue();
			assertEquals("k", names(item));
			assertEquals(false, item.isArray());
			assertEquals(2, ((List<?>) ms.getGloopObject().getRawValue()).size());
			// The item's Gloop object is the very object stored in the array's raw list.
			assertSame(item.getGloopObject(), ((List<?>) ms.getGloopObject().getRawValue()).get(0));
		});
	}
}
