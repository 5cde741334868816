package io.toro.coder.gloop.core.model;

import io.toro.coder.core.databind.model.PropertyObservable;

/**
 * Observable model that wraps an invokeable object and keeps a link to its parent.
 *
 * @param <T>	type of the wrapped invokeable instance
*/
public abstract class InvokeableObservable<T> extends PropertyObservable {

	protected InvokeableObservable< ? > parent;
	protected T invokeable;

	/**
	 * Creates an observable with no parent, which getPath and similar callers treat as a root.
	 */
	public InvokeableObservable(T invokeable) {
		this(null, invokeable);
	}

	public InvokeableObservable(InvokeableObservable< ? > parent, T invokeable) {
		super();
		this.parent = parent;
		this.invokeable = invokeable;
	}

	public T getInvokeable() {
		return invokeable;
	}

	public InvokeableObservable< ? > getParent() {
		return parent;
	}

	/**
	 * Only replaces the reference here; StepObservable overrides this to also update the wrapped
	 * step's parent.
	 */
	public void setParent(InvokeableObservable< ? > parent) {
		this.parent = parent;
	}

}
