/*
 * Wraps an invoke-flux step for data binding. Its input and output models are observed from
 * construction, and the flux is named by its namespace. Each model setter updates both the wrapper
 * field and the underlying step before the change event fires.
 */
package io.toro.coder.gloop.core.model;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.service.step.invoke.InvokeFluxStep;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Step observable for invoking a flux, with the input and output models wrapped for binding.
 */
public class InvokeFluxStepObservable extends InvokeStepObservable<InvokeFluxStep> {
	public static final String P_INPUT_MODEL = "inputModel";// $NON-NLS-1$
	public static final String P_OUTPUT_MODEL = "outputModel";// $NON-NLS-1$

	protected GloopModelObservable inputModel;
	protected GloopModelObservable outputModel;

	public InvokeFluxStepObservable(InvokeableObservable<?> parent, InvokeFluxStep step) {
		super(parent, step);
		observeModel(inputModel = new InvokeableContextObservable(this, step.getInputModel(false)));
		observeModel(outputModel = new InvokeableContextObservable(this, step.getOutputModel(false)));
	}

	@Override
	public String getSignature() {
		return getStep().getNamespace();
	}

	@Override
	public Map<String, String> getParameterTypes() {
		// Builds name-to-type entries in input-property order. A model property reports
		// "GloopModel", and any other property reports its type class name reduced by
		// getNameFromNamespace. When two properties share a name, the merge function keeps the
		// first. This needs an input model with a non-null GloopObject, as nothing here checks for
		// null.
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
		// The event fires only after both this field and the step hold the new model.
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
		this.outputModel = outputModel;
		this.step.setOutputModel(outputModel.getGloopObject());
		firePropertyChange(P_OUTPUT_MODEL, oldModel, this.outputModel);
	}

}
