/*
 * Specialises the iterate step observable for while steps by adding a repeat-on-error flag. The
 * flag is read from and written to the wrapped step and exposed as "repeatOnError". Other names
 * fall through to the iterate, expression and base step handling.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.step.whilestep.WhileStep;

public class WhileStepObservable extends IterateStepObservable<WhileStep> {

	public static final String P_REPEAT_ON_ERROR = "repeatOnError";

	public WhileStepObservable(InvokeableObservable< ? > parent, WhileStep step) {
		super(parent, step);
	}

	public boolean isRepeatOnError() {
		return step.isRepeatOnError();
	}

	public void setRepeatOnError(boolean repeatOnError) {
		// The old flag is captured first, so the change event carries both values.
		boolean oldRepeatOnError = isRepeatOnError();
		step.setRepeatOnError(repeatOnError);
		firePropertyChange(P_REPEAT_ON_ERROR, oldRepeatOnError, repeatOnError);
	}

	@Override
	public Object getPropertyValue(String propertyName) {
		switch (propertyName) {
		case P_REPEAT_ON_ERROR :
			return isRepeatOnError();
		default :
			return super.getPropertyValue(propertyName);
		}
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object value) {
		switch (propertyName) {
		case P_REPEAT_ON_ERROR :
			setRepeatOnError((Boolean)value);
			return true;
		default :
			return super.setPropertyValue(propertyName, value);
		}
	}

}
