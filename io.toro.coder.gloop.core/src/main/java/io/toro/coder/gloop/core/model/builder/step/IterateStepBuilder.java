/*
 * Creates plain iterate steps. Paths, flags, delay and expression setters are all inherited from
 * AbstractIterateStepBuilder, and this class fixes B to itself so chains return
 * IterateStepBuilder.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.IterateStepObservable;
import io.toro.gloop.service.step.iterate.IterateStep;

public class IterateStepBuilder extends AbstractIterateStepBuilder<IterateStepObservable<IterateStep>, IterateStepBuilder> {

    public IterateStepBuilder(IterateStepObservable<IterateStep> step) {
        super(step);
    }

    public static IterateStepBuilder newIterate() {
        return new IterateStepBuilder(GloopObservableFactory.make(CoderGloopResolver.empty(), null, new IterateStep()));
    }
}
