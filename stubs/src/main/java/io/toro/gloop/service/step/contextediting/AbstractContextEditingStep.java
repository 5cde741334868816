/* Replacement of the Gloop runtime's AbstractContextEditingStep (a step that declares and unloads variables), written from the plug-in's calls. */
package io.toro.gloop.service.step.contextediting;

import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.service.step.AbstractGloopStep;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContextEditingStep extends AbstractGloopStep {

	private List<DeclaredVariable> addedVariables = new ArrayList<>();
	private List<String[]> removedVariables = new ArrayList<>();

	public List<DeclaredVariable> getAddedVariables() {
		return addedVariables;
	}

	public List<String[]> getRemovedVariables() {
		return removedVariables;
	}

	@Override
	public AbstractContextEditingStep clone() {
		AbstractContextEditingStep copy = (AbstractContextEditingStep) super.clone();
		copy.addedVariables = new ArrayList<>();
		for (DeclaredVariable variable : addedVariables) {
			List<GloopObject<?>> objects = new ArrayList<>();
			for (GloopObject<?> object : variable.getVariables()) {
				objects.add(object.clone());
			}
			copy.addedVariables.add(new DeclaredVariable(
					variable.getPath() == null ? null : variable.getPath().clone(), objects));
		}
		copy.removedVariables = new ArrayList<>();
		for (String[] path : removedVariables) {
			copy.removedVariables.add(path.clone());
		}
		return copy;
	}
}
