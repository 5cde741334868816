/* Replacement of the Gloop runtime's FluxServiceMetadata (the metadata of a .flux service), written from the plug-in's calls. */
package io.toro.gloop.develop.model;

public class FluxServiceMetadata extends GloopServiceMetadata {
	public FluxServiceMetadata() {
	}

	public FluxServiceMetadata(String name) {
		setName(name);
	}
}
