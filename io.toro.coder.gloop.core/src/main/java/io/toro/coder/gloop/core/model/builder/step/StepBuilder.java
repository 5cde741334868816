/*
 * Base of the step builders: it holds one step observable, writes each fluent setter straight
 * through to it, and hands that same instance back from build.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.StepObservable;

/**
 * B is the concrete builder type, so each setter's cast to B lets chained calls keep subclass
 * methods.
 */
public abstract class StepBuilder<T extends StepObservable<?>, B extends StepBuilder<T, B>> {
	
	protected T step;
	
	public StepBuilder(T step) {
		this.step = step;
	}
	
	public B parent(InvokeableObservable<?> parent) {
		step.setParent(parent);
		return (B)this;
	}
	
	public B label(String label) {
		step.setLabel(label);
		return (B)this;
	}
	
	public B enabled(boolean enabled) {
		step.setEnabled(enabled);
		return (B)this;
	}
	
	public B comments(String comments) {
		step.setComments(comments);
		return (B)this;
	}
	
	/**
	 * Each call returns the same observable rather than a new step.
	 */
	public T build() {
		return step;
	}

}
