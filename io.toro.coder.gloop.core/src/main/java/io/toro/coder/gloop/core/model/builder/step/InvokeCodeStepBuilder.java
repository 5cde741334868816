/*
 * Builds invoke-code steps by writing the class name, method name and parameters onto the wrapped
 * InvokeCodeStep from getStep. Input and output models, mapping lines and variable declarations
 * come from InvokeStepBuilder.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.InvokeCodeStepObservable;
import io.toro.gloop.service.step.invoke.InvokeCodeStep;

import java.util.Arrays;
import java.util.LinkedList;

public class InvokeCodeStepBuilder extends InvokeStepBuilder<InvokeCodeStepObservable, InvokeCodeStepBuilder> {
    
    public InvokeCodeStepBuilder(InvokeCodeStepObservable step) {
        super(step);
    }
    
    public static InvokeCodeStepBuilder newInvokeCode() {
        return new InvokeCodeStepBuilder(GloopObservableFactory.make(CoderGloopResolver.empty(), null, new InvokeCodeStep()));
    }
    
    public InvokeCodeStepBuilder className(String name) {
        step.getStep().setClassName(name);
        return this;
    }
    
    public InvokeCodeStepBuilder method(String method) {
        step.getStep().setMethodName(method);
        return this;
    }
    
    /**
     * Copies the varargs into a new LinkedList. The step then holds a growable list that is
     * separate from the caller's array, unlike the fixed-size view from Arrays.asList. A second
     * call replaces the whole list.
     */
    public InvokeCodeStepBuilder parameters(String... parameters) {
        step.getStep().setParameters(new LinkedList<>(Arrays.asList(parameters)));
        return this;
    }
}
