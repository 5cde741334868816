/*
 * Supplies a factory for an empty Gloovy step with an empty resolver and no parent. All further
 * setup goes through the inherited StepBuilder methods.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.GloovyStepObservable;
import io.toro.gloop.service.step.gloovy.GloovyStep;

public class GloovyStepBuilder extends StepBuilder<GloovyStepObservable, GloovyStepBuilder> {
    
    public GloovyStepBuilder(GloovyStepObservable step) {
        super(step);
    }
    
    public static GloovyStepBuilder newGloovy() {
        return new GloovyStepBuilder(GloopObservableFactory.make(CoderGloopResolver.empty(), null, new GloovyStep()));
    }
}
