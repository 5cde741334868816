/*
 * Models an invokeable's context as a Gloop model observable created with no parent. It keeps a
 * separate link to the invokeable it belongs to, which setParentInvokeable can replace later.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopModel;

public class InvokeableContextObservable extends GloopModelObservable {

	private InvokeableObservable< ? > parentInvokeable;

	public InvokeableContextObservable(InvokeableObservable< ? > parentInvokeable, GloopModel gloopModel) {
		super(null, gloopModel);
		this.parentInvokeable = parentInvokeable;
	}

	public InvokeableObservable< ? > getParentInvokeable() {
		return parentInvokeable;
	}

	public void setParentInvokeable(InvokeableObservable< ? > parentInvokeable) {
		this.parentInvokeable = parentInvokeable;
	}
}
