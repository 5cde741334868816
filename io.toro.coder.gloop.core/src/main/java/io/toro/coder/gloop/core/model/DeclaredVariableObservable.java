/*
 * Observable for a variable declared by a context-editing step. It wraps the DeclaredVariable,
 * exposes its target path as a property, and keeps an observable list of child gloop objects.
 * bindVariables links that list to the declared variable's own list. getPath builds dotted paths
 * for those objects, putting the target path in front of the ones at root level.
 */
package io.toro.coder.gloop.core.model;

import io.toro.coder.core.databind.model.PropertyObservable;
import io.toro.gloop.service.step.contextediting.DeclaredVariable;

import org.eclipse.core.databinding.observable.list.WritableList;

public class DeclaredVariableObservable extends PropertyObservable {

	public static final String P_TARGET_PATH = "targetPath";

	private AbstractContextEditingStepObservable<?> parentStep;

	private DeclaredVariable declaredVariable;
	private WritableList<GloopObjectObservable<?>> variables;

	public DeclaredVariableObservable(AbstractContextEditingStepObservable<?> parentStep,
			DeclaredVariable declaredVariable) {

		this.parentStep = parentStep;
		this.declaredVariable = declaredVariable;
		this.variables = new WritableList<GloopObjectObservable<?>>();

		observe(variables);
	}

	public DeclaredVariable getDeclaredVariable() {
		return declaredVariable;
	}

	public WritableList<GloopObjectObservable<?>> getVariables() {
		return variables;
	}

	public String[] getTargetPath() {
		return declaredVariable.getPath();
	}

	public void setTargetPath(String[] path) {
		String[] oldPath = declaredVariable.getPath();
		declaredVariable.setPath(path);
		firePropertyChange(P_TARGET_PATH, oldPath, path);
	}

	public String getPathString() {
		String[] path = getTargetPath();
		// A null path becomes the empty string, so getPath adds no prefix.
		if (path == null) {
			return "";
		} else {
			return String.join(".", path);
		}
	}

	/**
	 * For example, with target path ["a","b"] and a root-level variable whose full path is "x",
	 * the result is "a.b.x". With a null target path the result is just "x". A variable that has a
	 * parent gets its path without the root and with no prefix.
	 */
	public String getPath(GloopObjectObservable<?> variable) {
		if (variable.getParent() != null) {
			return variable.getPath(false);

		} else {
			String basePath = getPathString();
			String path = variable.getPath(true);
			if (basePath.isEmpty()) {
				return path;
			} else {
				return basePath + "." + path;
			}
		}
	}

	@Override
	public String getPath(boolean includeRoot) {
		return getPathString();
	}

	public AbstractContextEditingStepObservable<?> getParentStep() {
		return parentStep;
	}

	public void setParentStep(AbstractContextEditingStepObservable<?> parentStep) {
		this.parentStep = parentStep;
	}

	@Override
	public Object getPropertyValue(String propertyName) {
		switch (propertyName) {
		case P_TARGET_PATH:
			return getTargetPath();
		default:
			// Unknown names return null; setPropertyValue returns false for them.
			return null;
		}
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object value) {
		switch (propertyName) {
		case P_TARGET_PATH:
			setTargetPath((String[]) value);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Package-private. GloopObjectObservable::getGloopObject maps each observable to the model
	 * object that the declared variable's list holds.
	 */
	void bindVariables() {
		bindList(variables, declaredVariable.getVariables(), GloopObjectObservable::getGloopObject);
	}

	@Override
	public String toString() {
		return new StringBuilder().append(getClass().getSimpleName()).append(" [path=").append(getPathString())
				.append("]").toString();
	}

}
