/* Replacement of the Coder IDE's filesystem plug-in's CoderFile, written from the plug-in's calls. JSON: {"name","location","namespace","type"}; type "group" marks a service group (a Groovy class). */
package io.toro.coder.filesystem.api;

public class CoderFile extends CoderResource {
	private String namespace;
	private String type;

	public CoderFile(String name, String location, String namespace, String type) {
		super(name, location);
		this.namespace = namespace;
		this.type = type;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getType() {
		return type;
	}
}
