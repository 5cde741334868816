/* Replacement of the Gloop runtime's WhileStep (an iterate step repeated while its expression holds), written from the plug-in's calls. */
package io.toro.gloop.service.step.whilestep;

import io.toro.gloop.service.step.iterate.IterateStep;

public class WhileStep extends IterateStep {

	private boolean repeatOnError;

	@Override
	public String getType() {
		return "while";
	}

	public boolean isRepeatOnError() {
		return repeatOnError;
	}

	public void setRepeatOnError(boolean repeatOnError) {
		this.repeatOnError = repeatOnError;
	}
}
