/* Replacement of the Coder IDE's integrate plug-in's CoderIntegrateEvent (the "data" of its OSGi events), written from the plug-in's calls: an event of an Integrate instance. */
package io.toro.coder.integrate.api.event;

import io.toro.coder.integrate.api.IntegrateInstance;

public class CoderIntegrateEvent<E> {
	private final IntegrateInstance instance;
	private final E event;

	public CoderIntegrateEvent(IntegrateInstance instance, E event) {
		this.instance = instance;
		this.event = event;
	}

	public IntegrateInstance getInstance() {
		return instance;
	}

	public E getEvent() {
		return event;
	}
}
