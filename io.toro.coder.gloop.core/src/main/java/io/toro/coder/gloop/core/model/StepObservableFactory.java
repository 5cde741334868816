/*
 * Pluggable factory: supports tells which Steps it handles, and make builds their StepObservable.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.step.Step;

public interface StepObservableFactory {
	public boolean supports(Step step);
	public StepObservable<?> make(GloopResolver resolver, InvokeableObservable<?> current, Step step);
}
