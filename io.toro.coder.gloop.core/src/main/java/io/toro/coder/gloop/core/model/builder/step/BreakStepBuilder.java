/*
 * Creates a break step wrapped in a generic expression-step observable and lets the caller set its
 * expression and evaluate flag. It extends StepBuilder directly rather than the nestable
 * expression builder, so it declares its own expression and evaluate setters that return
 * BreakStepBuilder.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.ExpressionStepObservableImpl;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.gloop.service.step.breakstep.BreakStep;

public class BreakStepBuilder extends StepBuilder<ExpressionStepObservableImpl<BreakStep>, BreakStepBuilder> {
    
    public BreakStepBuilder(ExpressionStepObservableImpl<BreakStep> step) {
        super(step);
    }
    
    public static BreakStepBuilder newBreak() {
        return new BreakStepBuilder(GloopObservableFactory.make(CoderGloopResolver.empty(), null, new BreakStep()));
    }
    
    public BreakStepBuilder expression(String expression) {
        step.setExpression(expression);
        return this;
    }
    
    public BreakStepBuilder evaluate(boolean evaluate) {
        step.setEvaluate(evaluate);
        return this;
    }
}
