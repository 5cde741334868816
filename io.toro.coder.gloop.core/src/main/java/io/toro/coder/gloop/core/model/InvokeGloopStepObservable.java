/*
 * Wraps an invoke-Gloop step for data binding. It observes the step's input and output models from
 * construction and names the call by the step's name. Its model setters update the wrapper field
 * and the step before firing a change event.
 */
package io.toro.coder.gloop.core.model;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.service.step.invoke.InvokeGloopStep;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Step observable for invoking another Gloop service, with the input and output models wrapped for
 * binding.
 */
public class InvokeGloopStepObservable extends InvokeStepObservable<InvokeGloopStep> {

	protected GloopModelObservable inputModel;
	protected GloopModelObservable outputModel;

	public InvokeGloopStepObservable(InvokeableObservable<?> parent, InvokeGloopStep step) {
		super(parent, step);
		observeModel(inputModel = new InvokeableContextObservable(this, step.getInputModel(false)));
		observeModel(outputModel = new InvokeableContextObservable(this, step.getOutputModel(false)));
	}

	@Override
	public String getSignature() {
		return step.getName();
	}

	@Override
	public Map<String, String> getParameterTypes() {
		// Entries follow input-property order. Model properties map to "GloopModel", and others
		// map to their type class name reduced by getNameFromNamespace. A duplicate name keeps its
		// first entry. The input model and its GloopObject must be non-null.
		return inputModel.getGloopObject().getGloopProperties().stream()
				.collect(Collectors.toMap(GloopObject::getName, o -> {
					if (o instanceof GloopModel) {
						return "GloopModel";
					}
					return CoderResourceUtil.getNameFromNamespace(GloopUtil.getTypeClassName(o));
				}, (u, v) -> u, LinkedHashMap::new));
	}

	@Override
	public GloopModelObservable getInputModel() {
		return inputModel;
	}

	@Override
	public void setInputModel(GloopModelObservable inputModel) {
		GloopModelObservable oldModel = this.inputModel;
		// Field first, then the step, then the event, so listeners read a consistent model.
		this.inputModel = inputModel;
		this.step.setInputModel(inputModel.getGloopObject());
		firePropertyChange(P_INPUT_MODEL, oldModel, this.inputModel);
	}

	@Override
	public GloopModelObservable getOutputModel() {
		return outputModel;
	}

	@Override
	public void setOutputModel(GloopModelObservable outputModel) {
		GloopModelObservable oldModel = this.outputModel;
		// Same order as setInputModel: field, step, then event.
		this.outputModel = outputModel;
		this.step.setOutputModel(outputModel.getGloopObject());
		firePropertyChange(P_OUTPUT_MODEL, oldModel, this.outputModel);
	}

}
