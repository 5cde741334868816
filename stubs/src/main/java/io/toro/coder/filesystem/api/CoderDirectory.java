/* Replacement of the Coder IDE's filesystem plug-in's CoderDirectory, written from the plug-in's calls. JSON: {"name","location","directories":[..],"files":[..]}. */
package io.toro.coder.filesystem.api;

import java.util.ArrayList;
import java.util.List;

public class CoderDirectory extends CoderResource {
	private List<CoderDirectory> directories = new ArrayList<>();
	private List<CoderFile> files = new ArrayList<>();

	// Gson builds instances through this, so the lists of a body without them are empty.
	private CoderDirectory() {
		this("", "");
	}

	public CoderDirectory(String name, String location) {
		super(name, location);
	}

	public List<CoderDirectory> getDirectories() {
		return directories;
	}

	public List<CoderFile> getFiles() {
		return files;
	}

	public List<CoderResource> getChildren() {
		List<CoderResource> children = new ArrayList<>(directories);
		children.addAll(files);
		return children;
	}
}
