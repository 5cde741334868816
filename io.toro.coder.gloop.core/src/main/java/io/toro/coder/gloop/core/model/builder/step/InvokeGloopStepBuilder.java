/*
 * Builds invoke-gloop steps. The factory creates the step with its no-argument constructor and
 * then calls name, so both the first name and any rename go through setName on the wrapped step.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.InvokeGloopStepObservable;
import io.toro.gloop.service.step.invoke.InvokeGloopStep;

public class InvokeGloopStepBuilder extends InvokeStepBuilder<InvokeGloopStepObservable, InvokeGloopStepBuilder> {

    public InvokeGloopStepBuilder(InvokeGloopStepObservable step) {
        super(step);
    }

    public static InvokeGloopStepBuilder newInvokeGloop(String name) {
        return new InvokeGloopStepBuilder(GloopObservableFactory.make(CoderGloopResolver.empty(), null, new InvokeGloopStep())).name(name);
    }

    public InvokeGloopStepBuilder name(String name) {
        step.getStep().setName(name);
        return this;
    }
}
