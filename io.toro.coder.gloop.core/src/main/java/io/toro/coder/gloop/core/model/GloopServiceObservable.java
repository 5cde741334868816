/*
 * Wraps a GloopService for data binding, holding observable input and output contexts and an
 * observable list of steps. The constructor builds both contexts from the service's input and
 * output and observes them and the step list. The setters replace a context by moving observation
 * from the old one to the new before firing a change. bindSteps, which the constructor does not
 * call, ties list edits to the service's children and fires P_CHILDREN on each change.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.GloopService;

import org.eclipse.core.databinding.observable.list.WritableList;

public class GloopServiceObservable extends AbstractGloopServiceObservable<GloopService> {
	public static final String P_CHILDREN = "children";// $NON-NLS-1$
	public static final String P_INPUT_MODEL = "inputModel";// $NON-NLS-1$
	public static final String P_OUTPUT_MODEL = "outputModel";// $NON-NLS-1$

	private InvokeableContextObservable inputModel;
	private InvokeableContextObservable outputModel;
	private WritableList<StepObservable<?>> steps = new WritableList<>();

	public GloopServiceObservable(GloopService gloopService) {
		super(gloopService);
		// Each assignment inside the call stores the context and starts observing it in one step.
		observeModel(inputModel = new InvokeableContextObservable(this, gloopService.getInput()));
		observeModel(outputModel = new InvokeableContextObservable(this, gloopService.getOutput()));
		observe(steps);
	}

	public WritableList<StepObservable<?>> getSteps() {
		return steps;
	}

	/**
	 * An index past the end gives null; the cast is unchecked, so a wrong S fails only where the
	 * caller uses the result.
	 */
	public <S extends StepObservable<?>> S getStep(int index) {
		if (index < steps.size()) {
			return (S) steps.get(index);
		}
		return null;
	}

	@Override
	public InvokeableContextObservable getInputModel() {
		return inputModel;
	}

	public void setInputModel(InvokeableContextObservable inputModel) {
		InvokeableContextObservable oldModel = this.inputModel;
		// The old context is unobserved first so that its later events no longer reach this
		// service.
		unobserveModel(oldModel);
		observeModel(this.inputModel = inputModel);
		firePropertyChange(P_INPUT_MODEL, oldModel, this.inputModel);
	}

	@Override
	public InvokeableContextObservable getOutputModel() {
		return outputModel;
	}

	public void setOutputModel(InvokeableContextObservable outputModel) {
		InvokeableContextObservable oldModel = this.outputModel;
		unobserveModel(oldModel);
		observeModel(this.outputModel = outputModel);
		firePropertyChange(P_OUTPUT_MODEL, oldModel, this.outputModel);
	}

	@Override
	public String getPath(boolean includeRoot) {
		// The path is the service name alone, whatever includeRoot is.
		return getName();
	}

	void bindSteps() {
		bindList(steps, gloopService::addChild, gloopService::removeChild, StepObservable::getStep);
		this.steps.addListChangeListener(e -> {
			// Any add, remove or move in the list is reported as a single P_CHILDREN change with
			// this service as the new value.
			this.firePropertyChange(P_CHILDREN, null, this);
		});
	}

	@Override
	public String toString() {
		return String.format("GloopServiceObservable [name=%s]", getName());
	}

}
