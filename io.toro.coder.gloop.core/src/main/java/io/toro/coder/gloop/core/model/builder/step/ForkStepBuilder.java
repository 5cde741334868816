/*
 * Creates fork steps. Expression, evaluate and nesting setters all come from
 * AbstractNestableExpressionStepBuilder, so this class adds only the factory and the concrete
 * return type.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.NestableExpressionStepObservable;
import io.toro.gloop.service.step.fork.ForkStep;

public class ForkStepBuilder extends AbstractNestableExpressionStepBuilder<NestableExpressionStepObservable<ForkStep>, ForkStepBuilder> {
    
    public ForkStepBuilder(NestableExpressionStepObservable<ForkStep> step) {
        super(step);
    }
    
    public static ForkStepBuilder newFork() {
        return new ForkStepBuilder(GloopObservableFactory.make(CoderGloopResolver.empty(), null, new ForkStep()));
    }
}
