/*
 * Checks that the Gloovy script type lookup turns the active context model's properties into typed
 * variables in a Groovy variable scope and resolves the properties of nested and referenced
 * models. The context model is static state set only for the call to initialize and always cleared
 * afterwards. The referenced model is found through a model file written beside the script in the
 * same package. A second test checks that ASTUtil names the type of an object property after its
 * configured class name.
 */
package io.toro.coder.gloop.core.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;


import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.expr.ConstantExpression;
import org.codehaus.jdt.groovy.model.GroovyCompilationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.groovy.search.AbstractSimplifiedTypeLookup.TypeAndDeclaration;
import org.eclipse.jdt.groovy.search.TypeLookupResult.TypeConfidence;
import org.eclipse.jdt.groovy.search.VariableScope;
import org.junit.jupiter.api.Test;

import io.toro.coder.gloop.core.gloovy.ASTUtil;
import io.toro.coder.gloop.core.gloovy.GloovyScriptTypeLookup;
import io.toro.gloop.object.GloopObjectUtils;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObjectObject;

/** Job 4: the Groovy editor's type inferencing sees the active model's properties in a Gloovy script. */
public class TypeLookupTest {
	/** Opens the lookup's protected entry as Groovy-Eclipse's inferencing calls it. */
	static class Lookup extends GloovyScriptTypeLookup {
		/**
		 * lookupTypeAndDeclaration is protected, so the subclass calls it for the test as
		 * Groovy-Eclipse's inferencing would.
		 */
		TypeAndDeclaration lookup(ClassNode declaringType, String name, VariableScope scope) {
			return lookupTypeAndDeclaration(declaringType, name, scope);
		}
	}

	@Test
	void modelPropertiesBecomeTypedScriptVariables() throws Exception {
		// The Address model sits under the same package as the script, so the context's reference
		// 'models.Address' can be loaded through the script.
		MetadataCacheTest.write("/lookup/pkg/code/models/Address.model",
				"{\n\"model\": {\"name\":\"Address\",\"type\":\"model\",\"children\":[{\"name\":\"city\",\"type\":\"string\"}]}\n}");
		IFile script = MetadataCacheTest.write("/lookup/pkg/code/scripts/Script.groovy", "customer.name");
		// Gson reads the single-quoted text into a map and fromMap builds the model; id is an
		// integer, customer a nested model whose name has comments, and address a reference to
		// models.Address.
		GloopModel context = (GloopModel) GloopObjectUtils.fromMap(new com.google.gson.Gson().fromJson(
				"{'name':'context','type':'model','children':[{'name':'id','type':'integer'},"
						+ "{'name':'customer','type':'model','children':[{'name':'name','type':'string','comments':'Full name'}]},"
						+ "{'name':'address','type':'model','reference':'models.Address'}]}",
				java.util.Map.class), "model");

		Lookup lookup = new Lookup();
		VariableScope scope = new VariableScope(new ConstantExpression("customer"));
		// The context model is set just for initialize and cleared in finally, so a failing
		// initialize cannot leave it set for other tests.
		GloovyScriptTypeLookup.setActiveContextModel(context);
		try {
			lookup.initialize(new GroovyCompilationUnit(script), scope);
		} finally {
			GloovyScriptTypeLookup.setActiveContextModel(null);
		}
		// An integer property is declared in the scope as java.lang.Integer.
		assertEquals("java.lang.Integer", scope.lookupName("id").getName());
		ClassNode customer = scope.lookupName("customer");

		// The nested model's property resolves to String with its comments as the hover text and
		// EXACT confidence, while an unknown name gives null.
		TypeAndDeclaration name = lookup.lookup(customer, "name", scope);
		assertEquals("java.lang.String", name.type.getName());
		assertEquals("Full name", name.extraDoc);
		assertEquals(TypeConfidence.EXACT, name.confidence);
		assertNull(lookup.lookup(customer, "missing", scope));

		// the referenced model is loaded from the script's instance; the hover falls back to the name
		TypeAndDeclaration city = lookup.lookup(scope.lookupName("address"), "city", scope);
		assertEquals("java.lang.String", city.type.getName());
		assertEquals("city", city.extraDoc);
	}

	@Test
	void objectOfAnUnloadableClassIsNamedAfterIt() {
		// The configured class name is used as the type's name unchanged.
		GloopObjectObject object = new GloopObjectObject("o");
		object.setObjectClassName("com.x.Missing");
		assertEquals("com.x.Missing", ASTUtil.getClassType(object).getName());
	}
}
