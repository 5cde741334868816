/*
 * Wraps an invoke-code step for data binding. The constructor wraps the step's input and output
 * models and observes them. getParameterTypes pairs input-model properties with the step's
 * declared parameter types. The model setters swap a model in both this wrapper and the underlying
 * step before firing a property change.
 */
package io.toro.coder.gloop.core.model;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.service.step.invoke.InvokeCodeStep;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Step observable for invoking code, with the input and output models wrapped for binding.
 */
public class InvokeCodeStepObservable extends InvokeStepObservable<InvokeCodeStep> {

	protected GloopModelObservable inputModel;
	protected GloopModelObservable outputModel;

	public InvokeCodeStepObservable(InvokeableObservable<?> parent, InvokeCodeStep step) {
		super(parent, step);
		observeModel(inputModel = new InvokeableContextObservable(this, step.getInputModel(false)));

		observeModel(outputModel = new InvokeableContextObservable(this, step.getOutputModel(false)));
	}

	public List<String> getParamaters() {
		return step.getParameters();
	}

	@Override
	public Map<String, String> getParameterTypes() {
		Map<String, String> params = new LinkedHashMap<>();
		// Properties and parameter type strings are walked side by side, so the i-th property
		// takes the i-th type. The parameter list must be at least as long as the property list,
		// or next() throws NoSuchElementException.
		Iterator<String> types = getParamaters().iterator();
		if (inputModel != null && inputModel.getGloopObject() != null) {
			for (GloopObject<?> object : inputModel.getGloopObject().getGloopProperties()) {
				String type = types.next();
				// A GloopExecutionContext type is still taken from the iterator, but its property
				// gets no map entry. For types "String", "GloopExecutionContext", "Integer", only
				// the first and third properties appear. Only an exact match of the simple class
				// name is skipped.
				if (GloopExecutionContext.class.getSimpleName().equals(type)) {
					continue;
				}
				params.put(object.getName(), CoderResourceUtil.getNameFromNamespace(type));
			}
		}
		return params;
	}

	public List<String> getExceptions() {
		return step.getExceptions();
	}

	@Override
	public String getSignature() {
		// Joins the class name, as reduced by getNameFromNamespace, and the method name with a
		// dot.
		return new StringBuilder().append(CoderResourceUtil.getNameFromNamespace(step.getClassName())).append('.')
				.append(step.getMethodName()).toString();
	}

	@Override
	public GloopModelObservable getInputModel() {
		return inputModel;
	}

	@Override
	public void setInputModel(GloopModelObservable inputModel) {
		// The field is set first, then the step gets the new model's GloopObject, then the event
		// fires.
		GloopModelObservable oldModel = this.inputModel;
		// Listeners get the event only after both the field and the step hold the new model.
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
		// Same order as setInputModel: field, then step, then event.
		this.outputModel = outputModel;
		this.step.setOutputModel(outputModel.getGloopObject());
		firePropertyChange(P_OUTPUT_MODEL, oldModel, this.outputModel);
	}

}
