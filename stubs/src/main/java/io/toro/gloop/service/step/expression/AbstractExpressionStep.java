/* Replacement of the Gloop runtime's AbstractExpressionStep, written from the plug-in's calls. */
package io.toro.gloop.service.step.expression;

import io.toro.gloop.service.step.AbstractGloopStep;

public abstract class AbstractExpressionStep extends AbstractGloopStep implements ExpressionStep {

	private String expression;
	private boolean evaluate;

	@Override
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public boolean isEvaluate() {
		return evaluate;
	}

	public void setEvaluate(boolean evaluate) {
		this.evaluate = evaluate;
	}
}
