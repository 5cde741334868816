/* Replacement of the Gloop runtime's BreakStep, written from the plug-in's calls. */
package io.toro.gloop.service.step.breakstep;

import io.toro.gloop.service.step.expression.AbstractExpressionStep;

public class BreakStep extends AbstractExpressionStep {

	@Override
	public String getType() {
		return "break";
	}
}
