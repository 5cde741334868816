/*
 * Builder for random steps that adds no setters of its own, so only the inherited label, enabled,
 * comments and parent options apply.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.gloop.service.step.random.RandomStep;

public class RandomStepBuilder extends StepBuilder<StepObservable<RandomStep>, RandomStepBuilder> {

	public RandomStepBuilder(StepObservable<RandomStep> step) {
		super(step);
	}
	
	public static RandomStepBuilder newRandom() {
		// The step starts with a null parent until parent() or a nesting builder sets one.
		return new RandomStepBuilder(GloopObservableFactory.make(CoderGloopResolver.empty(), null, new RandomStep()));
	}

}
