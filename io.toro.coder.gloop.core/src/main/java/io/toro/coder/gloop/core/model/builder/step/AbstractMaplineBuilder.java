/*
 * Base for map-line step builders: sets the source path, the target path and the priority on the
 * step, and returns B for chaining. Path arrays are handed to the step as given, and each call
 * replaces the previous value.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.MaplineStepObservable;

public abstract class AbstractMaplineBuilder<S extends MaplineStepObservable<?>, B extends AbstractMaplineBuilder<S, B>> extends StepBuilder<S, B> {

    public AbstractMaplineBuilder(S step) {
        super(step);
    }

    @SuppressWarnings("unchecked")
    public B from(String[] from) {
        step.setFrom(from);
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B to(String[] to) {
        step.setTo(to);
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B priority(int priority) {
        step.setPriority(priority);
        return (B) this;
    }
}
