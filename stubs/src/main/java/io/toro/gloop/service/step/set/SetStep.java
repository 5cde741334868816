/* Replacement of the Gloop runtime's SetStep (a map line that sets its target from a value or expression), written from the plug-in's calls. */
package io.toro.gloop.service.step.set;

import io.toro.gloop.service.step.expression.ExpressionStep;
import io.toro.gloop.service.step.mapline.MaplineStep;

public class SetStep extends MaplineStep implements ExpressionStep {

	private String expression;
	private boolean evaluate;

	@Override
	public String getType() {
		return "set";
	}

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
