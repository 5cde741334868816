/*
 * Builds while steps on top of the iterate-step builder and adds only the repeat-on-error flag;
 * newWhile wraps a new WhileStep in an observable with an empty resolver and no parent.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.WhileStepObservable;
import io.toro.gloop.service.step.whilestep.WhileStep;

public class WhileStepBuilder extends AbstractIterateStepBuilder<WhileStepObservable, WhileStepBuilder>  {

	public WhileStepBuilder(WhileStepObservable step) {
		super(step);
	}
	
	public static WhileStepBuilder newWhile() {
		return new WhileStepBuilder(GloopObservableFactory.make(CoderGloopResolver.empty(), null, new WhileStep()));
	}
	
	public WhileStepBuilder repeatOnError(boolean repeatOnError) {
		step.setRepeatOnError(repeatOnError);
		return this;
	}
	
}
