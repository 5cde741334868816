/*
 * Adds expression and evaluate setters to nestable step builders. Fork and iterate builders share
 * them this way, and each still returns its own type through B.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.NestableExpressionStepObservable;

public abstract class AbstractNestableExpressionStepBuilder<T extends NestableExpressionStepObservable<?>, B extends AbstractNestableExpressionStepBuilder<T, B>> extends NestableStepBuilder<T, B> {
    
    public AbstractNestableExpressionStepBuilder(T step) {
        super(step);
    }

    @SuppressWarnings("unchecked")
    public B expression(String expression) {
        step.setExpression(expression);
        return (B) this;
    }
    
    @SuppressWarnings("unchecked")
    public B evaluate(boolean evaluate) {
        step.setEvaluate(evaluate);
        return (B) this;
    }
}
