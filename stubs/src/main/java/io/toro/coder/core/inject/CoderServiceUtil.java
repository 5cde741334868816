/*
 * Replacement of the IDE core's CoderServiceUtil (io.toro.coder.core), written from the plug-in's
 * calls: finds an OSGi service through the bundle context of the bundle that holds the service's
 * type (FrameworkUtil), or of this bundle when that one has no context.
 */
package io.toro.coder.core.inject;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class CoderServiceUtil {

	public static <T> T getBundleService(Class<T> serviceClass) {
		BundleContext context = contextOf(serviceClass);
		if (context == null) {
			context = contextOf(CoderServiceUtil.class);
		}
		if (context == null) {
			return null;
		}
		ServiceReference<T> reference = context.getServiceReference(serviceClass);
		return reference == null ? null : context.getService(reference);
	}

	private static BundleContext contextOf(Class<?> type) {
		Bundle bundle = FrameworkUtil.getBundle(type);
		return bundle == null ? null : bundle.getBundleContext();
	}
}
