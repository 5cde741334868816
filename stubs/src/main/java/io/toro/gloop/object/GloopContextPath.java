/* Replacement of the Gloop runtime's GloopContextPath (a path of property names into a service's context, e.g. items.row), written from the plug-in's calls. */
package io.toro.gloop.object;

public class GloopContextPath {

	private final String[] path;

	// A null path means "no path".
	public GloopContextPath(String[] path) {
		this.path = path;
	}

	public String[] getPath() {
		return path;
	}

	@Override
	public String toString() {
		return path == null ? "" : String.join(".", path);
	}
}
