/*
 * Replacement of the Gloop runtime's GloopCodeServiceMetadata (one public method of a Groovy class,
 * callable as a code service), written from the plug-in's calls. Types are fully qualified Java names
 * ("java.lang.String", "int", "java.lang.String[]"); source and lineNumber say where it is declared.
 */
package io.toro.gloop.develop.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.toro.gloop.object.property.GloopModel;

public class GloopCodeServiceMetadata extends GloopServiceMetadata {
	private boolean staticMethod;
	private List<String> parameters = new ArrayList<>();
	private String className;
	private String methodName;
	private String returnType;
	private String source;
	private int lineNumber;
	private List<String> exceptions = new ArrayList<>();
	private boolean deprecated;

	// Gson builds instances through this, so the lists of a body without them are empty.
	private GloopCodeServiceMetadata() {
	}

	public GloopCodeServiceMetadata(String name, String comments, GloopModel input, GloopModel output, boolean staticMethod,
			List<String> parameters, String className, String methodName, String returnType, String source, int lineNumber,
			List<String> exceptions, boolean deprecated) {
		setName(name);
		setComments(comments);
		setInput(input);
		setOutput(output);
		this.staticMethod = staticMethod;
		this.parameters = parameters == null ? new ArrayList<>() : new ArrayList<>(parameters);
		this.className = className;
		this.methodName = methodName;
		this.returnType = returnType;
		this.source = source;
		this.lineNumber = lineNumber;
		this.exceptions = exceptions == null ? new ArrayList<>() : new ArrayList<>(exceptions);
		this.deprecated = deprecated;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public List<String> getParameters() {
		return parameters;
	}

	public String getReturnType() {
		return returnType;
	}

	public List<String> getExceptions() {
		return exceptions;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GloopCodeServiceMetadata)) {
			return false;
		}
		GloopCodeServiceMetadata other = (GloopCodeServiceMetadata) o;
		return Objects.equals(className, other.className) && Objects.equals(methodName, other.methodName)
				&& Objects.equals(parameters, other.parameters);
	}

	@Override
	public int hashCode() {
		return Objects.hash(className, methodName, parameters);
	}

	@Override
	public String toString() {
		return className + "." + methodName + parameters;
	}
}
