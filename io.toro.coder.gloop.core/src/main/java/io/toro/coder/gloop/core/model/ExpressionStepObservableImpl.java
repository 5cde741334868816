/*
 * Wraps an expression step so its expression text and evaluate flag can be read and changed
 * through the shared property-name interface. Each setter writes to the wrapped step and then
 * fires a change event carrying the old and new values. Property names it does not recognize fall
 * through to the parent class.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.step.expression.AbstractExpressionStep;

public class ExpressionStepObservableImpl<T extends AbstractExpressionStep> extends StepObservable<T> implements ExpressionStepObservable {

    public ExpressionStepObservableImpl(InvokeableObservable<?> parent, T step) {
        super(parent, step);
    }

    @Override
    public String getExpression() {
        return step.getExpression();
    }

    @Override
    public void setExpression(String expression) {
        // The old value is read before the step is written, so the event carries the value being
        // replaced.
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
        case P_EXPRESSION:
            return getExpression();
        case P_EVALUATE:
            return isEvaluate();
        }
        return super.getPropertyValue(propertyName);
    }

    @Override
    public boolean setPropertyValue(String propertyName, Object value) {
        switch (propertyName) {
        case P_EXPRESSION:
            setExpression((String) value);
            return true;
        case P_EVALUATE:
            // Unboxing a null Boolean throws NullPointerException, so callers must pass a non-null
            // value for this name.
            setEvaluate((Boolean) value);
            return true;

        default:
            break;
        }
        return super.setPropertyValue(propertyName, value);
    }

}
