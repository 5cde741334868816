/* Replacement of the Gloop runtime's InvokeFluxStep (calls a flux by its namespace), written from the plug-in's calls. */
package io.toro.gloop.service.step.invoke;

public class InvokeFluxStep extends InvokeStep {

	private String name;

	public InvokeFluxStep(String name) {
		this.name = name;
	}

	@Override
	public String getType() {
		return "invokeFlux";
	}

	public String getNamespace() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
