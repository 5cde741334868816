/* Replacement of the Gloop runtime's GloovyStep (a step running a Groovy script), written from the plug-in's calls. */
package io.toro.gloop.service.step.gloovy;

import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep;

public class GloovyStep extends AbstractContextEditingStep {

	private String gloovyScript;

	@Override
	public String getType() {
		return "gloovy";
	}

	public String getGloovyScript() {
		return gloovyScript;
	}

	public void setGloovyScript(String gloovyScript) {
		this.gloovyScript = gloovyScript;
	}
}
