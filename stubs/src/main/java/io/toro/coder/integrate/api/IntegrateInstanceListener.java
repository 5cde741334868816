/* Replacement of the Coder IDE's integrate plug-in's IntegrateInstanceListener, written from the plug-in's calls. */
package io.toro.coder.integrate.api;

public interface IntegrateInstanceListener {
	void handleChanges(IntegrateInstanceChangedEvent event);
}
