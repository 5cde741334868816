/*
 * On the first call to getFactories, creates one StepObservableFactory per contribution to the
 * StepObservableFactory extension point and caches the list for later calls.
 */
package io.toro.coder.gloop.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

class StepObservableFactoryExtensionManager {

	private List<StepObservableFactory> factories;
	
	List<StepObservableFactory> getFactories(){
		if(factories == null) {
			this.factories = new ArrayList<>();
			
			IConfigurationElement[] configs = Platform.getExtensionRegistry().getConfigurationElementsFor("io.toro.coder.gloop.core.model.StepObservableFactory");
			for (IConfigurationElement config : configs) {
				try {
					StepObservableFactory factory = (StepObservableFactory) config.createExecutableExtension("class");
					factories.add(factory);
				} catch (CoreException e) {
					// A contribution whose class cannot be created is printed and left out, so the
					// list can be shorter than the registry's entries.
					e.printStackTrace();
				}
			}
		}
		return factories;
	}
}
