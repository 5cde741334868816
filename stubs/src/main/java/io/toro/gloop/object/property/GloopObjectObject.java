/* Replacement of the Gloop runtime's GloopObjectObject (a property of type "object" holding an instance of a named Java class), written from the plug-in's calls. */
package io.toro.gloop.object.property;

public class GloopObjectObject extends GloopObject<Object> {

	private String objectClassName;

	public GloopObjectObject(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "object";
	}

	// The named class; fails with IllegalStateException when it cannot be loaded.
	@Override
	@SuppressWarnings("unchecked")
	public Class<Object> getTypeClass() {
		if (objectClassName == null || objectClassName.isEmpty()) {
			return Object.class;
		}
		try {
			return (Class<Object>) Class.forName(objectClassName);
		} catch (ClassNotFoundException | LinkageError e) {
			throw new IllegalStateException("Class not found: " + objectClassName, e);
		}
	}

	@Override
	public Object convert(Object value) {
		return value;
	}

	public String getObjectClassName() {
		return objectClassName;
	}

	public void setObjectClassName(String objectClassName) {
		this.objectClassName = objectClassName;
	}
}
