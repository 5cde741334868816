/* Replacement of the Gloop runtime's DeclaredVariable (properties a step declares under a target path), written from the plug-in's calls. */
package io.toro.gloop.service.step.contextediting;

import io.toro.gloop.object.property.GloopObject;

import java.util.ArrayList;
import java.util.List;

public class DeclaredVariable {

	private String[] path;
	private List<GloopObject<?>> variables;

	public DeclaredVariable(String[] path, List<GloopObject<?>> variables) {
		this.path = path;
		this.variables = variables == null ? new ArrayList<>() : variables;
	}

	public String[] getPath() {
		return path;
	}

	public void setPath(String[] path) {
		this.path = path;
	}

	public List<GloopObject<?>> getVariables() {
		return variables;
	}
}
