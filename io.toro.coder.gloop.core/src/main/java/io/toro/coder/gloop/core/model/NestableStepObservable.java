package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.step.nestable.NestableStep;

import org.eclipse.core.databinding.observable.list.WritableList;

/**
 * Observable model that wraps a Gloop nestable step and its child steps.
 * 
 * @param <T>	type of Gloop <em>nestable</em> step instance to wrap
 * 
*/
public class NestableStepObservable<T extends NestableStep>
	extends StepObservable<T> {

	public static final String P_CHILDREN = "children";

	protected WritableList<StepObservable< ? >> steps;

	public NestableStepObservable(InvokeableObservable< ? > parent, T step) {
		super(parent, step);
		steps = new WritableList<>();
		observe(steps);
	}

	public WritableList<StepObservable< ? >> getSteps() {
		return steps;
	}

	@SuppressWarnings("unchecked")
	public <S extends StepObservable< ? >> S getStep(int index) {
		if (index < steps.size()) {
			return (S)steps.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Mirrors the list into the step's children through addChild at the same index and
	 * removeChild. Any change fires P_CHILDREN.
	 */
	void bindSteps() {
		bindList(steps,
			(child,index)->this.step.addChild(child, index),
			child->this.step.removeChild(child),
			StepObservable::getStep);
		steps.addListChangeListener(e -> firePropertyChange(P_CHILDREN, null, this));
	}

}
