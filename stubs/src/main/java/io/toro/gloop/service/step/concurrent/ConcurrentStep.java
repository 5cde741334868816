/* Replacement of the Gloop runtime's ConcurrentStep, written from the plug-in's calls. */
package io.toro.gloop.service.step.concurrent;

import io.toro.gloop.service.step.nestable.NestableStep;

public class ConcurrentStep extends NestableStep {

	private boolean async;

	@Override
	public String getType() {
		return "concurrent";
	}

	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}
}
