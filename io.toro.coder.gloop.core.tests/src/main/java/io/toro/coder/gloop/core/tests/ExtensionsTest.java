/*
 * Checks that the core extension manager loads the extensions contributed through this test
 * bundle's plugin.xml and logs an error for contributions that fail to load. A log listener
 * records every status while the manager is fetched from the OSGi registry, and the test then
 * expects exactly one working extension and at least one error logged by the core bundle.
 */
package io.toro.coder.gloop.core.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

import io.toro.coder.gloop.core.GloopExtension;
import io.toro.coder.gloop.core.GloopExtensionManager;

/** Job 6: extensions contributed through this bundle's plugin.xml. */
public class ExtensionsTest {
	/**
	 * A minimal extension whose id is x; the test expects it to be the only extension that loads.
	 */
	public static class Contributed implements GloopExtension {
		@Override
		public String getId() {
			return "x";
		}
	}

	@Test
	void contributedExtensionsLoadAndBadOnesAreReported() throws InterruptedException {
		List<IStatus> logged = new ArrayList<>();
		// Collects every status logged while the extensions are loaded, so that failures reported
		// instead of thrown can be checked afterwards.
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		try {
			List<GloopExtension> extensions = Fixtures.service(GloopExtensionManager.class).getExtensions();
			assertEquals(1, extensions.size());
			assertEquals("x", extensions.get(0).getId());
		} finally {
			// Removed in finally so that a failed assertion does not leave the listener attached
			// to the platform log.
			Platform.removeLogListener(listener);
		}
		// The collected statuses are the failure message, so a failed run shows what was actually
		// logged.
		assertTrue(logged.stream().anyMatch(s -> s.getSeverity() == IStatus.ERROR
				&& "io.toro.coder.gloop.core".equals(s.getPlugin())), logged.toString());
	}
}
