/* Replacement of the Coder IDE's integrate plug-in's IntegrateInstance (a named Integrate server and the URL it answers at), written from the plug-in's calls. */
package io.toro.coder.integrate.api;

import java.net.URI;
import java.util.Objects;

public class IntegrateInstance {
	private final String name;
	private final URI url;

	public IntegrateInstance(String name, URI url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public URI getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IntegrateInstance && name.equals(((IntegrateInstance) o).name)
				&& url.equals(((IntegrateInstance) o).url);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, url);
	}

	@Override
	public String toString() {
		return name + "=" + url;
	}
}
