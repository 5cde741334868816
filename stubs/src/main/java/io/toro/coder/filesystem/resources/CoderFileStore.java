/* Replacement of the Coder IDE's filesystem plug-in's CoderFileStore, written from the plug-in's calls: the top-level folders of an instance project that stay local (never an Integrate package). */
package io.toro.coder.filesystem.resources;

import java.util.Set;

public class CoderFileStore {
	public static final Set<String> LOCAL_RESOURCES = Set.of(".settings", "bin");

	private CoderFileStore() {
	}
}
