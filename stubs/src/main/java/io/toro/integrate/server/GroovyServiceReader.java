/*
 * Part of the stand-in for the Integrate instance server: reads a .groovy source with Groovy's own
 * parser (CompilationUnit to the CONVERSION phase, so no class has to be loadable) and answers each
 * class as a service group, {"name": simple class name, "methods": [one entry per public method]}.
 */
package io.toro.integrate.server;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.groovy.ast.AnnotationNode;
import org.codehaus.groovy.ast.ClassHelper;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.ImportNode;
import org.codehaus.groovy.ast.InnerClassNode;
import org.codehaus.groovy.ast.MethodNode;
import org.codehaus.groovy.ast.ModuleNode;
import org.codehaus.groovy.ast.Parameter;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.Phases;
import org.codehaus.groovy.control.SourceUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import groovy.lang.GroovyClassLoader;

final class GroovyServiceReader {
	private static final List<String> DEFAULT_PACKAGES = List.of("java.lang.", "java.util.", "java.io.", "java.net.",
			"groovy.lang.", "groovy.util.");
	private static final Set<String> COLLECTIONS = Set.of("java.util.List", "java.util.Collection", "java.util.Set",
			"java.util.ArrayList", "java.lang.Iterable");
	private static final Set<String> MODELS = Set.of("java.util.Map", "io.toro.gloop.object.property.GloopModel");
	private static final Map<String, String> GLOOP_TYPES = Map.ofEntries(Map.entry("java.lang.String", "string"),
			Map.entry("int", "integer"), Map.entry("java.lang.Integer", "integer"), Map.entry("long", "long"),
			Map.entry("java.lang.Long", "long"), Map.entry("short", "short"), Map.entry("java.lang.Short", "short"),
			Map.entry("byte", "byte"), Map.entry("java.lang.Byte", "byte"), Map.entry("float", "float"),
			Map.entry("java.lang.Float", "float"), Map.entry("double", "double"), Map.entry("java.lang.Double", "double"),
			Map.entry("boolean", "boolean"), Map.entry("java.lang.Boolean", "boolean"), Map.entry("char", "character"),
			Map.entry("java.lang.Character", "character"), Map.entry("java.math.BigDecimal", "bigDecimal"),
			Map.entry("java.math.BigInteger", "bigInteger"), Map.entry("java.util.Date", "date"),
			Map.entry("byte[]", "byte[]"));

	private final Path file;
	private final String source;
	private ModuleNode module;

	/* source: how the answer names the file, e.g. "pkg/code/Foo.groovy". */
	GroovyServiceReader(Path file, String source) {
		this.file = file;
		this.source = source;
	}

	/* One group per top-level class (a script counts as a class named after its file). */
	List<JsonObject> readGroups() throws IOException {
		CompilerConfiguration config = new CompilerConfiguration();
		config.getOptimizationOptions().put(CompilerConfiguration.GROOVYDOC, true);
		ClassLoader parent = CompilationUnit.class.getClassLoader();
		try (GroovyClassLoader loader = new GroovyClassLoader(parent, config)) {
			CompilationUnit unit = new CompilationUnit(config, null, loader);
			SourceUnit sourceUnit = unit.addSource(file.getFileName().toString(),
					Files.readString(file, StandardCharsets.UTF_8));
			unit.compile(Phases.CONVERSION);
			module = sourceUnit.getAST();
		}
		List<JsonObject> groups = new ArrayList<>();
		for (ClassNode type : module.getClasses()) {
			if (type instanceof InnerClassNode || type.isInterface() || type.isAnnotationDefinition() || !Modifier.isPublic(type.getModifiers())) {
				continue;
			}
			JsonArray methods = new JsonArray();
			for (MethodNode method : type.getMethods()) {
				if (isService(type, method)) {
					methods.add(method(type, method));
				}
			}
			JsonObject group = new JsonObject();
			group.addProperty("name", type.getNameWithoutPackage());
			group.add("methods", methods);
			groups.add(group);
		}
		return groups;
	}

	private static boolean isService(ClassNode type, MethodNode method) {
		String name = method.getName();
		return method.isPublic() && !method.isSynthetic() && !name.startsWith("$") && !name.contains("<")
				&& !(type.isScript() && (name.equals("run") || name.equals("main")));
	}

	private JsonObject method(ClassNode type, MethodNode method) {
		String className = type.getName();
		JsonArray parameters = new JsonArray();
		JsonArray inputs = new JsonArray();
		for (Parameter parameter : method.getParameters()) {
			parameters.add(resolve(parameter.getType()));
			inputs.add(property(parameter.getName(), parameter.getType()));
		}
		JsonArray outputs = new JsonArray();
		String returnType = resolve(method.getReturnType());
		if (!returnType.equals("void")) {
			outputs.add(property("result", method.getReturnType()));
		}
		JsonArray exceptions = new JsonArray();
		for (ClassNode exception : method.getExceptions()) {
			exceptions.add(resolve(exception));
		}
		JsonObject json = new JsonObject();
		json.addProperty("name", className);
		json.addProperty("comments", comments(method));
		json.add("input", model("input", inputs));
		json.add("output", model("output", outputs));
		json.addProperty("type", "groovy");
		json.addProperty("staticMethod", method.isStatic());
		json.add("parameters", parameters);
		json.addProperty("className", className);
		json.addProperty("methodName", method.getName());
		json.addProperty("returnType", returnType);
		json.addProperty("source", source);
		json.addProperty("lineNumber", method.getLineNumber());
		json.add("exceptions", exceptions);
		json.addProperty("deprecated", method.getAnnotations().stream().map(AnnotationNode::getClassNode)
				.anyMatch(a -> a.getName().equals("Deprecated") || a.getName().equals("java.lang.Deprecated")));
		return json;
	}

	static JsonObject model(String name, JsonArray children) {
		JsonObject model = new JsonObject();
		model.addProperty("name", name);
		model.addProperty("type", "model");
		model.add("children", children);
		return model;
	}

	/* A Gloop property for a Java type: T[] and List<T> are arrays of T, Map is a model, unknown classes are objects. */
	private JsonObject property(String name, ClassNode type) {
		String element = resolve(type);
		boolean array = false;
		if (!element.equals("byte[]") && element.endsWith("[]")) {
			array = true;
			element = element.substring(0, element.length() - 2);
		} else if (COLLECTIONS.contains(element)) {
			array = true;
			element = type.getGenericsTypes() != null && type.getGenericsTypes().length == 1
					? resolve(type.getGenericsTypes()[0].getType())
					: "java.lang.Object";
		}
		JsonObject property = new JsonObject();
		property.addProperty("name", name);
		String gloopType = MODELS.contains(element) ? "model" : GLOOP_TYPES.getOrDefault(element, "object");
		property.addProperty("type", gloopType);
		property.addProperty("array", array);
		if (gloopType.equals("object")) {
			property.addProperty("className", element);
		} else if (gloopType.equals("model")) {
			property.add("children", new JsonArray());
			property.addProperty("allowExtraProperties", true);
		}
		return property;
	}

	/* The fully qualified name of a type as written, resolved the way Groovy does: imports, this file's classes, same package, star and default imports. */
	private String resolve(ClassNode type) {
		if (type.isArray()) {
			return resolve(type.getComponentType()) + "[]";
		}
		if (type.isGenericsPlaceHolder() || ClassHelper.isDynamicTyped(type)) {
			return "java.lang.Object";
		}
		String name = type.getName();
		if (ClassHelper.isPrimitiveType(type) || name.contains(".")) {
			return name;
		}
		ClassNode imported = module.getImportType(name);
		if (imported != null) {
			return imported.getName();
		}
		for (ClassNode declared : module.getClasses()) {
			if (declared.getNameWithoutPackage().equals(name)) {
				return declared.getName();
			}
		}
		String packageName = module.hasPackageName() ? module.getPackageName() : "";
		if (Files.isRegularFile(file.resolveSibling(name + ".groovy"))) {
			return packageName + name;
		}
		if (name.equals("BigDecimal") || name.equals("BigInteger")) {
			return "java.math." + name;
		}
		List<String> packages = new ArrayList<>();
		for (ImportNode star : module.getStarImports()) {
			packages.add(star.getPackageName().endsWith(".") ? star.getPackageName() : star.getPackageName() + ".");
		}
		packages.addAll(DEFAULT_PACKAGES);
		for (String candidate : packages) {
			try {
				Class.forName(candidate + name, false, CompilationUnit.class.getClassLoader());
				return candidate + name;
			} catch (ClassNotFoundException | LinkageError e) {
				// not in this package
			}
		}
		return name;
	}

	private static String comments(MethodNode method) {
		String doc = method.getGroovydoc().isPresent() ? method.getGroovydoc().getContent() : "";
		StringBuilder text = new StringBuilder();
		for (String line : doc.replaceFirst("^\\s*/\\*\\*", "").replaceFirst("\\*/\\s*$", "").split("\n")) {
			line = line.replaceFirst("^\\s*\\*\\s?", "").trim();
			if (line.startsWith("@")) {
				break;
			}
			if (!line.isEmpty()) {
				text.append(text.length() > 0 ? " " : "").append(line);
			}
		}
		return text.toString();
	}
}
