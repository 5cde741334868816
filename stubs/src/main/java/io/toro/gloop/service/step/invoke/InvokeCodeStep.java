/* Replacement of the Gloop runtime's InvokeCodeStep (calls a Java/Groovy method), written from the plug-in's calls. */
package io.toro.gloop.service.step.invoke;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InvokeCodeStep extends InvokeStep {

	private String className;
	private String methodName;
	private List<String> parameters = new ArrayList<>();
	private List<String> exceptions = new ArrayList<>();

	public InvokeCodeStep() {
	}

	public InvokeCodeStep(String className, String methodName, String[] parameters) {
		this.className = className;
		this.methodName = methodName;
		if (parameters != null) {
			this.parameters.addAll(Arrays.asList(parameters));
		}
	}

	@Override
	public String getType() {
		return "invokeCode";
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public List<String> getParameters() {
		return parameters;
	}

	public void setParameters(List<String> parameters) {
		this.parameters = parameters == null ? new ArrayList<>() : parameters;
	}

	public List<String> getExceptions() {
		return exceptions;
	}

	public void setExceptions(List<String> exceptions) {
		this.exceptions = exceptions == null ? new ArrayList<>() : exceptions;
	}

	@Override
	public InvokeCodeStep clone() {
		InvokeCodeStep copy = (InvokeCodeStep) super.clone();
		copy.parameters = new ArrayList<>(parameters);
		copy.exceptions = new ArrayList<>(exceptions);
		return copy;
	}
}
