package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.Step;

/**
 * Observable model that wraps a Gloop {@link Step} implementation.
 * 
 * @param <T>	type of Gloop step instance to wrap
 * 
*/
public class StepObservable<T extends AbstractGloopStep> extends InvokeableObservable<T> {

	public static final String P_COMMENTS = "comments";
	public static final String P_LABEL = "label";
	public static final String P_ENABLED = "enabled";

	/**
	 * Holds the same object as invokeable, typed as T.
	 */
	protected T step;

	public StepObservable(InvokeableObservable< ? > parent, T step) {
		super(parent, step);
		this.step = step;
		// The superclass constructor stores the parent directly, so this call is what also sets
		// the wrapped step's parent.
		setParent(parent);
	}

	public T getStep() {
		return step;
	}

	@Override
	public void setParent(InvokeableObservable< ? > parent) {
		super.setParent(parent);
		if (parent != null)
			step.setParent((Step)parent.getInvokeable());
		else
			step.setParent(null);
	}

	public String getType() {
		return step.getType();
	}

	public int getLineNumber() {
		return step.getLineNumber();
	}

	public String getComments() {
		return step.getComments();
	}

	public String getLabel() {
		return step.getLabel();
	}

	public boolean isEnabled() {
		return step.isEnabled();
	}

	public void setComments(String comments) {
		String oldComments = getComments();
		step.setComments(comments);
		firePropertyChange(P_COMMENTS, oldComments, comments);
	}

	public void setEnabled(boolean enabled) {
		boolean oldEnabled = isEnabled();
		step.setEnabled(enabled);
		firePropertyChange(P_ENABLED, oldEnabled, enabled);
	}

	public void setLabel(String label) {
		String oldLabel = getLabel();
		step.setLabel(label);
		firePropertyChange(P_LABEL, oldLabel, label);
	}

	@Override
	public Object getPropertyValue(String propertyName) {
		switch (propertyName) {
		case P_ENABLED :
			return isEnabled();
		case P_COMMENTS :
			return getComments();
		case P_LABEL :
			return getLabel();
		}
		// Unknown names return false rather than null; subclasses delegate here last.
		return false;
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object value) {
		switch (propertyName) {
		case P_ENABLED :
			setEnabled((Boolean)value);
			return true;
		case P_COMMENTS :
			setComments((String)value);
			return true;
		case P_LABEL :
			setLabel((String)value);
			return true;
		}
		// False tells the caller the property name was not handled.
		return false;
	}

	/**
	 * Builds the path of this step from the line numbers of its ancestors and itself.
	 * 
	 * @param includeRoot	whether or not to include the root in the returned string path
	 * @return a '.' separated string of line numbers from root to this step
	 */
	@Override
	public String getPath(boolean includeRoot) {
		// Example: root line 1, child line 3, grandchild line 2. The grandchild gives "1.3.2" with
		// includeRoot and "3.2" without, and a root alone gives "".
		if (getParent() == null && !includeRoot) {
			return "";
		} else {
			StringBuilder builder = new StringBuilder(Integer.toString(invokeable.getLineNumber()));
			if (getParent() != null && (getParent().getParent() != null || includeRoot)) {
				builder.insert(0, '.').insert(0, getParent().getPath(includeRoot));
			}
			return builder.toString();
		}
	}

	@Override
	public String toString() {
		return new StringBuilder(getClass().getSimpleName())
			.append(" [type=").append(getType())
			.append(", lineNumber=").append(getLineNumber())
			.append("]").toString();
	}
}
