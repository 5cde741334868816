/* Replacement of the Gloop runtime's ForkStep, written from the plug-in's calls. */
package io.toro.gloop.service.step.fork;

import io.toro.gloop.service.step.nestable.NestableExpressionStep;

public class ForkStep extends NestableExpressionStep {

	@Override
	public String getType() {
		return "fork";
	}
}
