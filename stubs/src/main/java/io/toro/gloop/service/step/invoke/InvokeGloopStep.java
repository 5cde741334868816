/* Replacement of the Gloop runtime's InvokeGloopStep (calls another Gloop service by name), written from the plug-in's calls. */
package io.toro.gloop.service.step.invoke;

import io.toro.gloop.Gloop;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.service.AbstractGloopService;

public class InvokeGloopStep extends InvokeStep {

	private String name;
	private AbstractGloopService gloopService;

	@Override
	public String getType() {
		return "invokeGloop";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AbstractGloopService getGloopService() {
		return gloopService;
	}

	public void setGloopService(AbstractGloopService gloopService) {
		this.gloopService = gloopService;
	}

	/* The models are the invoked service's: the one set, else the one Gloop's resolver finds by name. */
	@Override
	protected void loadModels() {
		if (gloopService == null && name != null && Gloop.getResolver() != null) {
			try {
				gloopService = Gloop.getResolver().resolveService(name);
			} catch (GloopException e) {
				return;
			}
		}
		if (gloopService != null) {
			if (!isInputModelLoaded()) {
				setInputModel(gloopService.getInput());
			}
			if (!isOutputModelLoaded()) {
				setOutputModel(gloopService.getOutput());
			}
		}
	}
}
