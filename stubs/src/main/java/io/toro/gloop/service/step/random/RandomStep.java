/* Replacement of the Gloop runtime's RandomStep, written from the plug-in's calls. */
package io.toro.gloop.service.step.random;

import io.toro.gloop.service.step.nestable.NestableStep;

public class RandomStep extends NestableStep {

	@Override
	public String getType() {
		return "random";
	}
}
