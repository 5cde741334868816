/*
 * Stand-in for the workbench's status manager (org.eclipse.ui, the host program): it only logs
 * the status of what it is handed to the platform log, as the workbench's default handler does.
 */
package org.eclipse.ui.statushandlers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

public class StatusManager {
	private static final StatusManager MANAGER = new StatusManager();

	public static StatusManager getManager() {
		return MANAGER;
	}

	public void handle(CoreException coreException, String pluginId) {
		ILog.of(StatusManager.class).log(new Status(coreException.getStatus().getSeverity(), pluginId,
				coreException.getStatus().getMessage(), coreException));
	}
}
