/*
 * Starts a concurrent step with an empty resolver and no parent. The caller can set its async flag
 * here; any other settings come from StepBuilder.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.ConcurrentStepObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.gloop.service.step.concurrent.ConcurrentStep;

public class ConcurrentStepBuilder extends StepBuilder<ConcurrentStepObservable, ConcurrentStepBuilder> {
    
    public ConcurrentStepBuilder(ConcurrentStepObservable step) {
        super(step);
    }
    
    public static ConcurrentStepBuilder newConcurrent() {
        return new ConcurrentStepBuilder(GloopObservableFactory.make(CoderGloopResolver.empty(), null, new ConcurrentStep()));
    }
    
    /**
     * Writes the flag straight to the step; a later call replaces it.
     */
    public ConcurrentStepBuilder async(boolean async) {
        step.setAsync(async);
        return this;
    }
}
