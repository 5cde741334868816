/*
 * Adds an expression string and an evaluate flag to a nestable step observable. Each setter writes
 * to the wrapped step and fires a change event with the old and new values. The generic accessors
 * handle these two names and pass any other name up the superclass chain.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.step.nestable.NestableExpressionStep;

public class NestableExpressionStepObservable<T extends NestableExpressionStep>
	extends NestableStepObservable<T>
	implements ExpressionStepObservable {

	public NestableExpressionStepObservable(InvokeableObservable< ? > parent, T step) {
		super(parent, step);
	}

	@Override
	public String getExpression() {
		return step.getExpression();
	}

	@Override
	public void setExpression(String expression) {
		// The old expression is read before it is overwritten, so listeners receive both values.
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

	@Override
	public boolean setPropertyValue(String propertyName, Object value) {
		switch (propertyName) {
		case P_EXPRESSION :
			setExpression((String)value);
			return true;
		case P_EVALUATE :
			// The value is cast to Boolean and unboxed, so a null value throws
			// NullPointerException.
			setEvaluate((Boolean)value);
			return true;

		default :
			return super.setPropertyValue(propertyName, value);
		}
	}

}
