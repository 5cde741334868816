/*
 * Replacement of the Coder IDE's integrate plug-in's IntegrateInstanceStore (an OSGi service), written
 * from the plug-in's calls: maps a location (a project name "inst" or a workspace path "/inst/...") to
 * the instance named by its first segment.
 */
package io.toro.coder.integrate.api;

import java.util.Optional;

public interface IntegrateInstanceStore {
	Optional<IntegrateInstance> getInstanceByLocation(String location);

	void addIntegrateInstanceListener(IntegrateInstanceListener listener);

	void removeIntegrateInstanceListener(IntegrateInstanceListener listener);
}
