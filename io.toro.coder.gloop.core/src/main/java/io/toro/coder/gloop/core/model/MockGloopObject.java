/*
 * A placeholder Gloop object observable with no parent, backed by a new object of the given name.
 * It reports the fixed type "mockGloopObject" and its own runtime class as its type class.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopObjectObject;

public class MockGloopObject extends GloopObjectObservable {

	public MockGloopObject(String name) {
		super(null, new GloopObjectObject(name));
	}

	@Override
	public String getType() {
		return "mockGloopObject";
	}

	@Override
	public Class getTypeClass() {
		return this.getClass();
	}

}
