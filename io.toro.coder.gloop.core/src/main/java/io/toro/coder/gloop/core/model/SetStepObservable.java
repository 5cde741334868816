/*
 * Wraps a SetStep for data binding: each setter reads the old value, writes the new one into the
 * step, then fires a property change under the expression or evaluate name. The generic
 * getPropertyValue and setPropertyValue route those two names to these accessors and pass every
 * other name to the superclass.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.step.set.SetStep;

/**
 * Mapline step that also carries an expression and evaluate flag, under the same property names as
 * NestableExpressionStepObservable.
 */
public class SetStepObservable extends MaplineStepObservable<SetStep> implements ExpressionStepObservable {

	public SetStepObservable(InvokeableObservable< ? > parent, SetStep step) {
		super(parent, step);
	}

	@Override
	public String getExpression() {
		return step.getExpression();
	}

	@Override
	public void setExpression(String expression) {
		// The old value is captured before the write so that listeners receive the previous
		// expression rather than the new one twice.
		String oldExpression = getExpression();
		step.setExpression(expression);
		firePropertyChange(P_EXPRESSION, oldExpression, expression);
	}

	@Override
	public boolean isEvaluate() {
		return step.isEvaluate();
	}

	@Override
	public void setEvaluate(boolean evaluate) {
		boolean oldEvaluate = isEvaluate();
		step.setEvaluate(evaluate);
		firePropertyChange(P_EVALUATE, oldEvaluate, evaluate);
	}

	@Override
	public Object getPropertyValue(String propertyName) {
		switch (propertyName) {
		case P_EXPRESSION :
			return getExpression();
		case P_EVALUATE :
			return isEvaluate();

		default :
			return super.getPropertyValue(propertyName);
		}
	}

	/**
	 * Expression properties are handled here; from, to and priority pass on to
	 * MaplineStepObservable.
	 */
	@Override
	public boolean setPropertyValue(String propertyName, Object value) {
		switch (propertyName) {
		case P_EXPRESSION :
			// A non-String value throws ClassCastException here, while null casts without error
			// and is handed to setExpression.
			setExpression((String)value);
			return true;
		case P_EVALUATE :
			// A null value throws NullPointerException when it is unboxed for setEvaluate.
			setEvaluate((Boolean)value);
			return true;

		default :
			return super.setPropertyValue(propertyName, value);
		}
	}

}
