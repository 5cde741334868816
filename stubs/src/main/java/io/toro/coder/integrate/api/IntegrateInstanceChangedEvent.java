/* Replacement of the Coder IDE's integrate plug-in's IntegrateInstanceChangedEvent, written from the plug-in's calls: the instances removed, modified or disconnected in one change. */
package io.toro.coder.integrate.api;

import java.util.List;

public class IntegrateInstanceChangedEvent {
	private final List<IntegrateInstance> removed;
	private final List<IntegrateInstance> modified;
	private final List<IntegrateInstance> disconnected;

	public IntegrateInstanceChangedEvent(List<IntegrateInstance> removed, List<IntegrateInstance> modified,
			List<IntegrateInstance> disconnected) {
		this.removed = List.copyOf(removed);
		this.modified = List.copyOf(modified);
		this.disconnected = List.copyOf(disconnected);
	}

	public List<IntegrateInstance> getRemoved() {
		return removed;
	}

	public List<IntegrateInstance> getModified() {
		return modified;
	}

	public List<IntegrateInstance> getDisconnected() {
		return disconnected;
	}
}
