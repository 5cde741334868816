/*
 * Adds child-attaching methods to the step builder for steps that hold other steps. Each call
 * appends the child to the step's list and points the child's parent back at the step, then
 * returns the builder for chaining.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.NestableStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;

public class NestableStepBuilder<T extends NestableStepObservable<?>, B extends NestableStepBuilder<T, B>> extends StepBuilder<T, B> {

	public NestableStepBuilder(T step) {
		super(step);
	}

	public B step(StepObservable<?> child) {
		step.getSteps().add(child);
		child.setParent(step);
		return (B) this;
	}
	
	public B step(StepBuilder<?, ?> stepBuilder) {
		// The child builder is built first, and the observable it returns is attached like any
		// other child.
		return step(stepBuilder.build());
	}
	
	public B steps(StepObservable<?> ... children) {
		for (StepObservable<?> child : children) {
			step(child);
		}
		return (B)this;
	}
	
	public B steps(StepBuilder<?, ?> ... childBuilders) {
		for (StepBuilder<?, ?> childBuilder : childBuilders) {
			step(childBuilder);
		}
		return (B)this;
	}
}
