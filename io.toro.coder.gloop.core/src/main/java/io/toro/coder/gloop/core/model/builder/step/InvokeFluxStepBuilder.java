/*
 * Builds invoke-flux steps. The name goes to the InvokeFluxStep constructor when the step is
 * created, and name can later overwrite it on the wrapped step.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.InvokeFluxStepObservable;
import io.toro.gloop.service.step.invoke.InvokeFluxStep;

public class InvokeFluxStepBuilder extends InvokeStepBuilder<InvokeFluxStepObservable, InvokeFluxStepBuilder> {
    
    public InvokeFluxStepBuilder(InvokeFluxStepObservable step) {
        super(step);
    }
    
    public static InvokeFluxStepBuilder newInvokeFlux(String name) {
        return new InvokeFluxStepBuilder(GloopObservableFactory.make(CoderGloopResolver.empty(), null, new InvokeFluxStep(name)));
    }
    
    public InvokeFluxStepBuilder name(String name) {
        step.getStep().setName(name);
        return this;
    }
}
