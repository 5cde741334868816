/* Replacement of the Gloop runtime's Gloop entry class: keeps the resolver that Gloop objects and steps use to find models and services, written from the plug-in's calls. */
package io.toro.gloop;

import io.toro.gloop.resolver.GloopResolver;

public final class Gloop {

	private static volatile GloopResolver resolver;

	private Gloop() {
	}

	public static void setResolver(GloopResolver resolver) {
		Gloop.resolver = resolver;
	}

	public static GloopResolver getResolver() {
		return resolver;
	}
}
