/*
 * Checks that a resolver made from a service's workspace path finds models and services across
 * packages, preferring its own package. Model and service files are written with
 * MetadataCacheTest.write into packages pkg, a and other under /r14, so the model x.Y exists twice
 * with different child names and the test can tell which file was chosen.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.tests.MetadataCacheTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.gloop.exception.GloopServiceNotFoundException;

/** Job 14: models and services resolved from the workspace, own package first. */
public class ResolverTest {
	/**
	 * The single child's name is filled in with String.format, so the resolved model shows which
	 * file it came from: "own" or "other".
	 */
	private static final String MODEL = "{\"model\": {\"name\": \"Y\", \"children\": [{\"name\": \"%s\"}]}}";

	@Test
	void resolvesFromOwnPackageThenOthers() throws Exception {
		write("/r14/pkg/code/x/Y.model", String.format(MODEL, "own"));
		write("/r14/a/code/x/Y.model", String.format(MODEL, "other"));
		write("/r14/other/code/a/B.gloop", String.format(MetadataCacheTest.GLOOP, "id"));
		CoderGloopResolver resolver = CoderGloopResolver.from("/r14/pkg/code/z/Z.gloop");
		assertTrue(resolver.resolveModel("x.Y").hasProperty("own"));
		assertEquals("a.B", resolver.resolveService("a.B").getName());
		assertTrue(resolver.resolveService("a.B").getInput().hasProperty("id"));
		// An unknown service throws GloopServiceNotFoundException while an unknown model gives
		// null, and an empty resolver finds nothing even though x.Y exists in the workspace.
		assertThrows(GloopServiceNotFoundException.class, () -> resolver.resolveService("nope"));
		assertNull(resolver.resolveModel("nope"));
		assertNull(CoderGloopResolver.empty().resolveModel("x.Y"));
	}
}
