/* Replacement of the Coder IDE's filesystem plug-in's CoderResource (a file or folder of an Integrate instance), written from the plug-in's calls. */
package io.toro.coder.filesystem.api;

public abstract class CoderResource {
	private String name;
	private String location;

	protected CoderResource(String name, String location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public String toString() {
		return location;
	}
}
