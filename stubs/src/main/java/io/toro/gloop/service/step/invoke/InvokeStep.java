/* Replacement of the Gloop runtime's InvokeStep (a step calling code, a Gloop service or a flux, with input and output lines), written from the plug-in's calls. */
package io.toro.gloop.service.step.invoke;

import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep;
import io.toro.gloop.service.step.mapline.MaplineStep;

import java.util.ArrayList;
import java.util.List;

public abstract class InvokeStep extends AbstractContextEditingStep {

	private List<MaplineStep> inputs = new ArrayList<>();
	private List<MaplineStep> outputs = new ArrayList<>();
	private boolean async;
	private String returnType;
	private String originalComments;
	private GloopModel inputModel = new GloopModel("input");
	private GloopModel outputModel = new GloopModel("output");
	private boolean inputModelLoaded;
	private boolean outputModelLoaded;

	public List<MaplineStep> getInputs() {
		return inputs;
	}

	public List<MaplineStep> getOutputs() {
		return outputs;
	}

	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getOriginalComments() {
		return originalComments;
	}

	public void setOriginalComments(String originalComments) {
		this.originalComments = originalComments;
	}

	public boolean isInputModelLoaded() {
		return inputModelLoaded;
	}

	public boolean isOutputModelLoaded() {
		return outputModelLoaded;
	}

	/* Without load, the model as it is (empty until one is set); with load, the invoked target's model is fetched first if it can be. */
	public GloopModel getInputModel(boolean load) {
		if (load && !inputModelLoaded) {
			loadModels();
		}
		return inputModel;
	}

	public GloopModel getOutputModel(boolean load) {
		if (load && !outputModelLoaded) {
			loadModels();
		}
		return outputModel;
	}

	public GloopModel getInputModel() {
		return getInputModel(true);
	}

	public GloopModel getOutputModel() {
		return getOutputModel(true);
	}

	/* A null model leaves an empty, not loaded one. */
	public void setInputModel(GloopModel inputModel) {
		this.inputModelLoaded = inputModel != null;
		this.inputModel = inputModel != null ? inputModel : new GloopModel("input");
	}

	public void setOutputModel(GloopModel outputModel) {
		this.outputModelLoaded = outputModel != null;
		this.outputModel = outputModel != null ? outputModel : new GloopModel("output");
	}

	protected void loadModels() {
	}

	@Override
	public InvokeStep clone() {
		InvokeStep copy = (InvokeStep) super.clone();
		copy.inputs = copyLines(inputs, copy);
		copy.outputs = copyLines(outputs, copy);
		copy.inputModel = inputModel.clone();
		copy.outputModel = outputModel.clone();
		return copy;
	}

	private static List<MaplineStep> copyLines(List<MaplineStep> lines, InvokeStep owner) {
		List<MaplineStep> copies = new ArrayList<>();
		for (MaplineStep line : lines) {
			MaplineStep copy = line.clone();
			copy.setParent(owner);
			copies.add(copy);
		}
		return copies;
	}
}
