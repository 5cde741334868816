/*
 * Wraps an invoke step so editors can observe it and edit it. Input and output mapline observables
 * are held in two writable lists, and the async flag and return type are read from the wrapped
 * step. Property reads and writes for async are handled here, and other names go to the
 * superclass. bindLines ties the two lists to the step's own input and output collections and
 * makes any list change fire a "lines" event. Subclasses supply the signature, the parameter types
 * and the input and output models.
 */
package io.toro.coder.gloop.core.model;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.gloop.service.step.invoke.InvokeStep;

import java.util.Map;

import org.eclipse.core.databinding.observable.list.WritableList;

public abstract class InvokeStepObservable<T extends InvokeStep>
	extends AbstractContextEditingStepObservable<T>
	implements AsyncableStep {

	public static final String P_INPUT_MODEL = "inputModel";
	public static final String P_OUTPUT_MODEL = "outputModel";
	public static final String P_LINES = "lines";

	protected WritableList<MaplineStepObservable< ? >> inputLines;
	protected WritableList<MaplineStepObservable< ? >> outputLines;

	public InvokeStepObservable(InvokeableObservable< ? > parent, T step) {
		super(parent, step);

		inputLines = new WritableList<>();
		observe(inputLines);
		outputLines = new WritableList<>();
		observe(outputLines);
	}

	public abstract String getSignature();
	public abstract Map<String, String> getParameterTypes();

	public String getReturnType() {
		try {
			// The step's return type is reduced to a name through CoderResourceUtil. Any exception
			// thrown while reading or converting it yields the fallback "Object" instead of
			// propagating.
			return CoderResourceUtil.getNameFromNamespace(step.getReturnType());
		} catch (Exception exc) {
			return "Object";
		}
	}

	public WritableList<MaplineStepObservable< ? >> getInputLines() {
		return inputLines;
	}

	public WritableList<MaplineStepObservable< ? >> getOutputLines() {
		return outputLines;
	}

	public abstract GloopModelObservable getInputModel();
	public abstract void setInputModel(GloopModelObservable inputModel);

	public abstract GloopModelObservable getOutputModel();
	public abstract void setOutputModel(GloopModelObservable outputModel);

	@Override
	public boolean isAsync() {
		return step.isAsync();
	}

	@Override
	public void setAsync(boolean async) {
		// The old flag is read before the step is changed, so the event carries both the previous
		// and the new value.
		boolean oldAsync = step.isAsync();
		step.setAsync(async);
		firePropertyChange(P_ASYNC, oldAsync, async);
	}

	@Override
	public Object getPropertyValue(String propertyName) {
		switch (propertyName) {
		case P_ASYNC :
			return isAsync();

		default :
			return super.getPropertyValue(propertyName);
		}
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object value) {
		switch (propertyName) {
		case P_ASYNC :
			// The value is cast to Boolean and unboxed, so a null value throws
			// NullPointerException.
			setAsync((Boolean)value);
			return true;

		default :
			return super.setPropertyValue(propertyName, value);
		}
	}

	void bindLines() {
		bindList(inputLines, step.getInputs(), StepObservable::getStep);
		bindList(outputLines, step.getOutputs(), StepObservable::getStep);
		// Each list fires with a null old value and this observable as the new value. Listeners
		// learn only that the lines changed and must reread the lists for details.
		inputLines.addListChangeListener(e -> firePropertyChange(P_LINES, null, this));
		outputLines.addListChangeListener(e -> firePropertyChange(P_LINES, null, this));
	}

}
