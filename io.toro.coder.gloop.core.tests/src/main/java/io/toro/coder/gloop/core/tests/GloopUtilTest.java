/*
 * Checks the GloopUtil helpers and the label lookups in GloopCoreConstants: finding properties by
 * path and name, free names, enablement checks, read-only and declared rules, step-tree navigation
 * and labels, and converting between invoke steps and service metadata. Most tests build a service
 * from JSON, wrap it in observables inside the realm and inspect its input model or steps. Where
 * references must resolve, a dynamic proxy resolver returns one fixed model. Tests that work only
 * on raw steps or metadata run outside the realm.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.tests.Fixtures.inRealm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.AbstractGloopServiceObservable.HttpMethod;
import io.toro.coder.gloop.core.model.BlockStepObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.DeclaredVariableObservable;
import io.toro.coder.gloop.core.model.GloopChoicesObservable;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.GloopPropertyObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeCodeStepObservable;
import io.toro.coder.gloop.core.model.MapStepObservable;
import io.toro.coder.gloop.core.model.NestableStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.gloop.develop.model.FluxServiceMetadata;
import io.toro.gloop.develop.model.GloopCodeServiceMetadata;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.object.property.GloopBoolean;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.block.BlockStep;
import io.toro.gloop.service.step.breakstep.BreakStep;
import io.toro.gloop.service.step.expression.ExpressionStep;
import io.toro.gloop.service.step.invoke.InvokeCodeStep;
import io.toro.gloop.service.step.invoke.InvokeFluxStep;
import io.toro.gloop.service.step.invoke.InvokeGloopStep;
import io.toro.gloop.service.step.invoke.InvokeStep;

/** Jobs 30-33: properties, paths and names; state checks; step trees and labels; invoke steps and metadata. */
public class GloopUtilTest {
	/**
	 * An empty resolver shared by tests that need no references resolved.
	 */
	static final CoderGloopResolver R = CoderGloopResolver.empty();

	static GloopServiceObservable observe(String json) throws Exception {
		return (GloopServiceObservable) Fixtures.observe(Fixtures.service(json));
	}

	/**
	 * Builds a bare GloopModel by reading a service whose input is the given property array.
	 */
	static GloopModel model(String properties) throws Exception {
		return Fixtures.service("{'input':" + properties + "}").getInput();
	}

	static List<String> names(List<? extends GloopPropertyObservable> properties) {
		return properties.stream().map(GloopPropertyObservable::getName).collect(Collectors.toList());
	}

	/**
	 * An unchecked cast to whatever type the caller assigns; returns null when the path matches
	 * nothing.
	 */
	static <T> T child(Object parent, String path) {
		return (T) GloopUtil.findPropertyByPath(R, (GloopModelObservable) parent, path).orElse(null);
	}

	// Job 30

	@Test
	void findsPropertiesPathsAndFreeNames() {
		inRealm(() -> {
			GloopModelObservable in = observe("{'input':[{'name':'a','children':[{'name':'b'}]},"
					+ "{'name':'items','array':true,'value':['x','y']}]}").getInputModel();
			// Paths are dot-separated names from the model given.
			GloopPropertyObservable b = child(in, "a.b");
			assertEquals("b", b.getName());
			// An empty path resolves to the starting model itself.
			assertSame(in, child(in, ""));
			// With false, the path starts below the input model: a.b gives the segments a and b.
			assertEquals(List.of("a", "b"), List.of(GloopUtil.getPath(b, false)));
			GloopPropertyObservable item = in.getChild("items").getArrayItems().get(1);
			// An array item's own path string leads back to that same item.
			assertSame(item, child(in, item.getPath(false)));
			// The numeric suffix is the first one not taken: with name and name1 taken the result
			// is name2.
			assertEquals("name2", GloopUtil.generateUniqueStringName(List.of("name", "name1"), "name"));
			// A suffix is added even when nothing is taken, so class gives class1.
			assertEquals("class1", GloopUtil.generateUniqueStringName(List.of(), "class"));
			// Checks against the children of a: b is taken, so b1 is returned.
			assertEquals("b1", GloopUtil.generateUniqueName((GloopModelObservable) child(in, "a"), "b"));
			// The first path must be a prefix of the second; the reversed order fails.
			assertTrue(GloopUtil.isSubPath(new String[] { "a", "b" }, new String[] { "a", "b", "c" }));
			assertFalse(GloopUtil.isSubPath(new String[] { "a", "b", "c" }, new String[] { "a", "b" }));
		});
	}

	@Test
	void searchesLoadReferencesAndMatchNames() throws Exception {
		GloopModel customer = model("[{'name':'Zip'},{'name':'tags','array':true}]");
		// The proxy answers resolveModel with the customer model for any reference and returns
		// null from every other method.
		GloopResolver resolver = (GloopResolver) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GloopResolver.class }, (p, m, args) -> m.getName().equals("resolveModel") ? customer : null);
		inRealm(() -> {
			GloopModelObservable in = observe("{'input':[{'name':'zipCode'},{'name':'cust','reference':'Customer'},"
					+ "{'name':'list','array':true,'children':[{'name':'inner'}]}]}").getInputModel();
			// The search matches regardless of case and reaches into the resolved reference:
			// zipCode comes first, then Zip from Customer.
			assertEquals(List.of("zipCode", "Zip"), names(GloopUtil.findProperties(resolver, in, "zip")));
			// With the flag false, only zipCode is found and the Zip inside the reference is not.
			assertEquals(List.of("zipCode"), names(GloopUtil.findPropertiesByPartialName(resolver, in, false, "zip")));
			// Arrays come in traversal order: tags inside cust comes before list, which follows
			// cust in the input.
			assertEquals(List.of("tags", "list"), names(GloopUtil.findArrays(resolver, in)));
			GloopObjectObservable<?> zip = child(in, "cust.Zip");
			GloopModelObservable cust = in.getChild("cust");
			// The reference model of a property inside a reference is the referencing property
			// cust.
			assertSame(cust, GloopUtil.getReferenceModel(zip));
			assertSame(cust, GloopUtil.getRootReferenceModel(zip));
			assertSame(in, GloopUtil.getRootModel(zip));
			// For a property under no reference, the root reference model falls back to the root
			// input model.
			assertSame(in, GloopUtil.getRootReferenceModel(child(in, "list.inner")));
			assertTrue(GloopUtil.containsProperty(in, "zipCode"));
			// The property given as the second argument is skipped, so its own name does not count
			// as taken.
			assertFalse(GloopUtil.containsProperty(in, in.getChild("zipCode"), "zipCode"));
			// Workspace file handles need no real file, so only the name is checked; the extension
			// match is case-sensitive, so .Gloop is not a service file.
			assertTrue(GloopUtil.isGloopModelFile(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("/p/a.model"))));
			assertFalse(GloopUtil.isGloopServiceFile(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("/p/a.Gloop"))));
		});
	}

	// Job 31

	@Test
	void stateChecksForEnablement() {
		inRealm(() -> {
			// items allows at most 3 entries and starts with 2.
			GloopModelObservable in = observe("{'input':[{'name':'items','array':true,'maxArraySize':3,'value':['x','y']},"
					+ "{'name':'m','children':[{'name':'c'}]}]}").getInputModel();
			GloopObjectObservable<?> items = in.getChild("items");
			assertFalse(GloopUtil.isArrayFull(items));
			// Adding a third entry makes the array full.
			items.addArrayItem("z");
			assertTrue(GloopUtil.isArrayFull(items));
			// A property that is not an array always counts as full.
			assertTrue(GloopUtil.isArrayFull(child(in, "m.c")));
			// GET alone has no request body, while adding PATCH makes hasBodyMethods true.
			assertFalse(GloopUtil.hasBodyMethods(EnumSet.of(HttpMethod.GET)));
			assertTrue(GloopUtil.hasBodyMethods(EnumSet.of(HttpMethod.GET, HttpMethod.PATCH)));
			GloopModelObservable m = in.getChild("m");
			// c is dropped because its parent m is in the list as well.
			assertEquals(List.of(m), GloopUtil.filterByFirstParent(List.of(m, child(in, "m.c"))));
		});
	}

	@Test
	void readOnlyDeclaredAndValueRules() {
		inRealm(() -> {
			// c allows only x; open gives choices without forbidding other values. The map
			// declares d, with a child e, and maps c to d.
			GloopServiceObservable svc = observe("{'input':[{'name':'c','choices':['x'],'allowOtherValues':false},"
					+ "{'name':'open','choices':['x']}],'steps':[{'type':'map',"
					+ "'lines':[{'from':['c'],'to':['d']}],'addedVariables':[{'variables':[{'name':'d','children':[{'name':'e'}]}]}]}]}");
			MapStepObservable map = (MapStepObservable) svc.getSteps().get(0);
			DeclaredVariableObservable declared = map.getDeclaredVariables().get(0);
			GloopModelObservable d = (GloopModelObservable) declared.getVariables().get(0);
			GloopObjectObservable<?> e = d.getChild("e");
			// The parent of a nested declared variable is the declaration entry, and its root is
			// the top-level declared variable d.
			assertSame(declared, GloopUtil.getDeclaredVariableParent(e));
			assertSame(d, GloopUtil.getDeclaredVariableRoot(e));
			// Only the top-level declared variable counts as a declared-variable child; e does
			// not, and an input property is not declared within the step.
			assertTrue(GloopUtil.isDeclaredWithinStep(map, e) && GloopUtil.isDeclaredVariableChildren(d));
			assertFalse(GloopUtil.isDeclaredVariableChildren(e) || GloopUtil.isDeclaredWithinStep(map, svc.getInputModel().getChild("c")));
			// A declared variable, its declaration entry and a map line all lead back to the map
			// step as the step being edited.
			assertSame(map, GloopUtil.getContextEditingStep(e));
			assertSame(map, GloopUtil.getContextEditingStep(declared));
			assertSame(map, GloopUtil.getContextEditingStep(map.getLines().get(0)));
			assertTrue(GloopUtil.isModifiable(e));
			d.setReadOnly(true);
			// Read-only on d is inherited by its child e, which then is no longer modifiable.
			assertTrue(GloopUtil.isReadOnly(e) && !GloopUtil.isModifiable(e));
			declared.setReadOnly(true);
			d.setReadOnly(false);
			// Read-only on the declaration entry also makes e read-only, even after d itself is
			// cleared.
			assertTrue(GloopUtil.isReadOnly(e));
			GloopChoicesObservable<?, ?> c = svc.getInputModel().getChild("c");
			assertFalse(GloopUtil.isValidChoice(c, "y"));
			assertTrue(GloopUtil.isValidChoice(c, "x"));
			assertTrue(GloopUtil.isValidChoice(svc.getInputModel().getChild("open"), "y"));
			// A new boolean property with no value reads as false.
			assertFalse(GloopUtil.getBooleanValue(new GloopBoolean("b")));
		});
	}

	@Test
	void stepStateRules() {
		inRealm(() -> {
			// The iterate is disabled and contains a block labelled L, which contains an async
			// invokeCode with one input line; the second top-level step is an async concurrent
			// block.
			GloopServiceObservable svc = observe("{'steps':[{'type':'iterate','enabled':false,'children':[{'type':'block','label':'L',"
					+ "'children':[{'type':'invokeCode','async':true,'inputs':[{'to':['x']}]}]}]},{'type':'concurrent','async':true}]}");
			NestableStepObservable<?> iterate = (NestableStepObservable<?>) svc.getSteps().get(0);
			NestableStepObservable<?> block = (NestableStepObservable<?>) iterate.getSteps().get(0);
			StepObservable<?> invoke = block.getSteps().get(0);
			// Disabled state and the iterate parent are both inherited from ancestors, two levels
			// up here.
			assertTrue(GloopUtil.isDisabled(invoke) && GloopUtil.hasIterateParent(invoke));
			assertFalse(GloopUtil.hasIterateParent(iterate) || GloopUtil.isDisabled(svc.getSteps().get(1)));
			// Only steps with async set report it; the block between them does not.
			assertTrue(GloopUtil.isAsync(invoke) && GloopUtil.isAsync(svc.getSteps().get(1)) && !GloopUtil.isAsync(block));
			assertTrue(GloopUtil.isAsync(svc.getGloopService().getSteps().get(1)));
			// The label is found from the iterate that contains the block but not from the
			// service.
			assertTrue(GloopUtil.hasLabel(iterate, "L") && !GloopUtil.hasLabel(svc, "L"));
			block.setEnabled(false);
			// Once the labelled block is disabled, its label is no longer found.
			assertFalse(GloopUtil.hasLabel(iterate, "L"));
			assertTrue(GloopUtil.isParent(block) && GloopUtil.isParent(svc) && !GloopUtil.isParent(invoke));
			List<StepObservable<?>> steps = List.of(iterate, block, invoke);
			// block and invoke are dropped because their ancestor iterate is already in the list.
			assertEquals(List.of(iterate), GloopUtil.filterStepsByFirstParent(steps));
			steps = List.of(invoke, ((InvokeCodeStepObservable) invoke).getInputLines().get(0));
			// By default the invoke's input line is kept next to its step; with false it is
			// filtered out as a child of the invoke.
			assertEquals(steps, GloopUtil.filterStepsByFirstParent(steps));
			assertEquals(List.of(invoke), GloopUtil.filterStepsByFirstParent(steps, false));
		});
	}

	// Job 32

	@Test
	void navigatesStepsAndCollectsLabels() {
		inRealm(() -> {
			// Outline positions: 1 and 2 are maps, 3 the iterate with a break at 4, 5 the while
			// with a break at 6; map lines take no positions of their own.
			GloopServiceObservable svc = observe("{'steps':[{'type':'map'},{'type':'map','lines':[{'to':['a']},{'to':['b']},{'to':['c']}]},"
					+ "{'type':'iterate','label':'loop','children':[{'type':'break'}]},{'type':'while','children':[{'type':'break'}]}]}");
			assertSame(svc.getSteps().get(2), GloopUtil.findStepByLine(svc, 3, -1).get());
			MapStepObservable map = (MapStepObservable) svc.getSteps().get(1);
			// The second argument picks a line of the step found, so index 1 is the line to b.
			assertSame(map.getLines().get(1), GloopUtil.findStepByLine(svc, 2, 1).get());
			// An index past the last line falls back to the step itself.
			assertSame(map, GloopUtil.findStepByLine(svc, 2, 5).get());
			GloopService service = svc.getGloopService();
			BreakStep inIterate = (BreakStep) GloopUtil.getChildren(service.getSteps().get(2)).get(0);
			// A break inside an iterate may target the parent, the service, all loops, the iterate
			// keyword and the loop's own label.
			assertEquals(Set.of("$gloopParent", "$gloopService", "$gloopAll", "$gloopIterate", "loop"),
					GloopUtil.collectValidLabels(inIterate, new HashSet<>()));
			BreakStep inWhile = (BreakStep) GloopUtil.getChildren(service.getSteps().get(3)).get(0);
			Set<String> labels = GloopUtil.collectValidLabels(inWhile, new HashSet<>());
			// Inside a while the while keyword is offered but not the iterate keyword, and with no
			// custom label all entries are keywords.
			assertTrue(labels.contains(GloopCoreConstants.GLOOP_WHILE) && !labels.contains(GloopCoreConstants.GLOOP_ITERATE));
			assertTrue(GloopCoreConstants.GLOOP_KEYWORDS.containsAll(labels));
			// Unknown step types get the label Unknown.
			assertEquals("Unknown", GloopCoreConstants.getStepTypeLabel("x"));
			assertEquals("Iterate", GloopCoreConstants.getStepTypeLabel(svc.getSteps().get(2).getType()));
		});
	}

	@Test
	void blockChildrenLastStepsAndCollectedSteps() {
		inRealm(() -> {
			GloopServiceObservable svc = observe("{'steps':[{'type':'block','blockType':'TRY_CATCH','children':[{'type':'map'}],"
					+ "'catch':{'children':[{'type':'map','lines':[{'to':['x']}]}]}}]}");
			BlockStepObservable block = (BlockStepObservable) svc.getSteps().get(0);
			// The children of a try/catch block are its try part and its catch part.
			assertEquals(List.of(block.getTryStep(), block.getCatchStep()), GloopUtil.getBlockStepChildren(block));
			StepObservable<?> caught = block.getCatchStep().getSteps().get(0);
			// The last step is found by descending into the last nested step, here the map inside
			// the catch.
			assertSame(caught, GloopUtil.getLastStep(svc.getSteps()).get());
			List<StepObservable<?>> all = GloopUtil.collectSteps(svc, new ArrayList<>());
			// Steps are collected parent first, try part before catch part, with map lines after
			// their map.
			assertEquals(List.of("block", "blockStepC", "map", "blockStepC", "map", "mapline"),
					all.stream().map(StepObservable::getType).collect(Collectors.toList()));
			// Outline positions: block 1, try part 2, its map 3, catch part 4, the caught map 5.
			assertSame(caught, GloopUtil.findStepByLine(svc, 5, -1).get());
			assertTrue(GloopUtil.hasStepTypeAsParent(caught, BlockStep.class));
			// The adaptable returns the caught step for any requested class; cast throws if the
			// step is not an instance of that class.
			IAdaptable adaptable = new IAdaptable() {
				@Override
				public <T> T getAdapter(Class<T> adapter) {
					return adapter.cast(caught);
				}
			};
			assertSame(caught, GloopUtil.adaptToStep(adaptable));
			assertSame(caught, GloopUtil.adaptToInvokeable(adaptable));
			assertFalse(GloopUtil.isAdaptableToStep(adaptable));
			// Walks up from a nested step to the service observable that holds it.
			assertSame(svc, GloopUtil.getGloopService(caught));
		});
	}

	@Test
	void expressionsLabelsAndDisplayStrings() throws Exception {
		GloopService service = Fixtures.service("{'input':[{'name':'n','defaultValue':'x'}],"
				+ "'steps':[{'type':'iterate'},{'type':'while'},{'type':'fork'},{'type':'break'}]}");
		List<AbstractGloopStep> steps = service.getSteps();
		// Sets an expression and the evaluate flag on every step type to see which ones keep them.
		for (AbstractGloopStep step : steps) {
			GloopUtil.setExpression((ExpressionStep) step, "x > 1");
			GloopUtil.setEvaluate((ExpressionStep) step, true);
		}
		// The iterate step keeps no expression, while the while step keeps both the expression and
		// the flag.
		assertNull(((ExpressionStep) steps.get(0)).getExpression());
		assertEquals("x > 1", ((ExpressionStep) steps.get(1)).getExpression());
		assertTrue(((ExpressionStep) steps.get(1)).isEvaluate() && ((ExpressionStep) steps.get(3)).isEvaluate());
		// The fork keeps the expression but its evaluate flag stays false; the break step keeps
		// the flag.
		assertFalse(((ExpressionStep) steps.get(2)).isEvaluate());
		assertEquals("x > 1", ((ExpressionStep) steps.get(2)).getExpression());
		assertEquals("x", GloopUtil.getRawDefaultValue(service.getInput().getGloopProperties().get(0)));
		// A property with no default value gives an empty string rather than null.
		assertEquals("", GloopUtil.getRawDefaultValue(new GloopInteger("i")));
		assertEquals("Integer", GloopCoreConstants.getObjectClassLabel(GloopInteger.class));
		// Labels come from the lowercase type key int; the key Integer is unknown.
		assertEquals("Integer", GloopCoreConstants.getObjectTypeLabel("int"));
		assertEquals("Unknown", GloopCoreConstants.getObjectTypeLabel("Integer"));
	}

	// Job 33

	@Test
	void invokeStepsFromMetadata() throws Exception {
		GloopCodeServiceMetadata code = new GloopCodeServiceMetadata("io.x.Util", "trims", model("[{'name':'s'}]"),
				model("[]"), true, List.of("java.lang.String"), "io.x.Util", "trim", "java.lang.String", "", 4, List.of(), false);
		// Code service metadata becomes an InvokeCodeStep.
		InvokeStep step = GloopUtil.convertToInvokeStep(code);
		assertInstanceOf(InvokeCodeStep.class, step);
		inRealm(() -> {
			// Wrapping works with no parent service.
			InvokeCodeStepObservable wrapped = GloopObservableFactory.make(R, null, step);
			// The signature uses the simple class name and the method name.
			assertEquals("Util.trim", wrapped.getSignature());
			// Parameter types map each input name to its simple type name.
			assertEquals("{s=String}", wrapped.getParameterTypes().toString());
			assertEquals("String", GloopUtil.getReturnType(wrapped));
			// A step with no return type reports void.
			assertEquals("void", GloopUtil.getReturnType(GloopObservableFactory.make(R, null, new InvokeCodeStep())));
		});
		GloopServiceMetadata metadata = new GloopServiceMetadata();
		metadata.setName("a.B");
		metadata.setInput(model("[{'name':'a'},{'name':'m','children':[]},{'name':'o','type':'object','className':'java.util.UUID'}]"));
		// Each input property gives its simple type name, joined by a comma and a space: a plain
		// property is String, a property with children is GloopModel and the object is UUID.
		assertEquals("String, GloopModel, UUID", GloopUtil.getMetadataParameters(metadata));
		assertEquals("String", GloopUtil.getMetadataParameters(code));
		// An object that is no known metadata or service gives null instead of a step.
		assertNull(GloopUtil.convertToInvokeStep("x"));
	}

	@Test
	void metadataAndInvokeStepsConvertBothWays() throws Exception {
		GloopService service = Fixtures.service("{'name':'a.B','comments':'hi','input':[{'name':'a'}]}");
		// The step keeps the same service instance, together with its name and comments.
		InvokeGloopStep fromService = (InvokeGloopStep) GloopUtil.convertToInvokeStep(service);
		assertSame(service, fromService.getGloopService());
		assertEquals("a.B", fromService.getName());
		assertEquals("hi", fromService.getOriginalComments());
		GloopServiceMetadata back = GloopUtil.converToMetadata(fromService);
		assertEquals("a.B", back.getName());
		// Converting back to metadata shares the service's input model rather than copying it.
		assertSame(service.getInput(), back.getInput());
		// Going from metadata to a step builds a service with the same name and the same input
		// instance.
		InvokeGloopStep fromMetadata = (InvokeGloopStep) GloopUtil.convertToInvokeStep(back);
		assertEquals("a.B", fromMetadata.getGloopService().getName());
		assertSame(back.getInput(), fromMetadata.getGloopService().getInput());

		FluxServiceMetadata flux = new FluxServiceMetadata("a.F");
		flux.setInput(model("[{'name':'x'}]"));
		flux.setOutput(model("[{'name':'y'}]"));
		// The flux name becomes the namespace, the input model is shared, and the output model
		// stays unloaded after the conversion.
		InvokeFluxStep fluxStep = (InvokeFluxStep) GloopUtil.convertToInvokeStep(flux);
		assertEquals("a.F", fluxStep.getNamespace());
		assertSame(flux.getInput(), fluxStep.getInputModel(false));
		assertFalse(fluxStep.isOutputModelLoaded());
		assertEquals("a.F", GloopUtil.converToMetadata(fluxStep).getName());

		InvokeCodeStep codeStep = new InvokeCodeStep("io.x.Util", "trim", new String[] { "java.lang.String" });
		// The class name and parameter types come from the code step.
		GloopCodeServiceMetadata codeBack = GloopUtil.converToMetadata(codeStep);
		assertEquals("io.x.Util", codeBack.getClassName());
		assertEquals(List.of("java.lang.String"), codeBack.getParameters());
	}
}
