/*
 * Builds set steps, reusing the mapline builder's target path and adding an expression and an
 * evaluate flag. The factory overloads chain onto one another: each starts from an empty SetStep,
 * sets the target, and then sets the expression.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.SetStepObservable;
import io.toro.gloop.service.step.set.SetStep;

public class SetStepBuilder extends AbstractMaplineBuilder<SetStepObservable, SetStepBuilder> {

	public SetStepBuilder(SetStepObservable step) {
		super(step);
	}
	
	public static SetStepBuilder newSet() {
		return new SetStepBuilder(GloopObservableFactory.make(CoderGloopResolver.empty(), null, new SetStep()));
	}
	
	public static SetStepBuilder newSet(String[] to) {
		return newSet().to(to);
	}
	
	
	public static SetStepBuilder newSet(String to) {
		// A dotted string such as "a.b" becomes the path {"a", "b"} before it is set as the
		// target.
		return newSet().to(to.split("\\."));
	}
	
	public static SetStepBuilder newSet(String[] to, String expression) {
		return newSet(to).expression(expression);
	}
	
	public static SetStepBuilder newSet(String to, String expression) {
		return newSet(to).expression(expression);
	}
	
	public SetStepBuilder expression(String expression) {
		step.setExpression(expression);
		return this;
	}
	
	/**
	 * No value is set for this flag unless eval is called, so the SetStep keeps whatever evaluate
	 * setting it starts with.
	 */
	public SetStepBuilder eval(boolean eval) {
		step.setEvaluate(eval);
		return this;
	}

}
