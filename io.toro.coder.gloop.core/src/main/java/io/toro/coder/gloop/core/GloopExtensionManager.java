/*
 * Lazily builds, on the first call to getExtensions, a list of GloopExtension instances from every
 * contribution to the gloopExtensions extension point, creating each one from its class attribute
 * through the Eclipse extension registry; a contribution that fails to load is reported to the
 * status manager and skipped.
 */
package io.toro.coder.gloop.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.service.component.annotations.Component;

/**
 * This class manages what extension are present if any
 */
@Component(service = GloopExtensionManager.class)
public class GloopExtensionManager {
private static final String ID_EXT_GLOOP_EXTENSIONS = "io.toro.coder.gloop.core.gloopExtensions"; //$NON-NLS-1$
private ArrayList<GloopExtension> extensions;

public List<GloopExtension> getExtensions(){
	// The list is built once and that same list is returned afterwards, so contributions
	// registered later are not picked up.
	if(extensions == null) init();
	return extensions;
}

/**
 * Loads every registered {@link GloopExtension} into the extension list.
 */
private void init() {
	this.extensions = new ArrayList<>();
	IConfigurationElement[] configs = Platform.getExtensionRegistry().getConfigurationElementsFor(ID_EXT_GLOOP_EXTENSIONS);
	for (IConfigurationElement config : configs) {
		try {
			this.extensions.add((GloopExtension)config.createExecutableExtension("class")); //$NON-NLS-1$
		} catch (CoreException e) {
			StatusManager.getManager().handle(e, GloopCoreConstants.ID_PLUGIN); //$NON-NLS-1$
		}
	}
}
}
