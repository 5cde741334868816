/* Replacement of the Gloop runtime's GloopServiceGroup (a Groovy class as a group of code services: its simple name and its public methods), written from the plug-in's calls. JSON: {"name","methods":[..]}. */
package io.toro.gloop.develop.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GloopServiceGroup {
	private String name;
	private List<GloopCodeServiceMetadata> methods = new ArrayList<>();

	private GloopServiceGroup() {
	}

	public String getName() {
		return name;
	}

	public List<GloopCodeServiceMetadata> getMethods() {
		return methods;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GloopServiceGroup && Objects.equals(name, ((GloopServiceGroup) o).name)
				&& Objects.equals(methods, ((GloopServiceGroup) o).methods);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, methods);
	}

	@Override
	public String toString() {
		return name + methods;
	}
}
