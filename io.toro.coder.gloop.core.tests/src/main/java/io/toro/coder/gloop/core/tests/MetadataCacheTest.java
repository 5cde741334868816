/*
 * Exercises GloopResourceMetadataCache end to end. write puts files into the workspace, and serve
 * starts an IntegrateServerStandIn and names it in the io.toro.coder.integrate.instances system
 * property. The cache is then asked for core services and for Gloop, Flux and Groovy metadata. The
 * tests check that server answers are cached and failures are not, and that project lists and
 * lookups reflect what was loaded. They check that Flux loading releases file descriptors while
 * another thread lists, and that file and compilation events, clearMetadata and instance removal
 * drop entries. Each serve call overwrites the global property, so only the project served last is
 * an instance.
 */
package io.toro.coder.gloop.core.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventHandler;

import io.toro.coder.filesystem.api.CoderDirectory;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.event.CoderIntegrateEvent;
import io.toro.gloop.develop.model.GloopCodeServiceMetadata;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.integrate.core.event.CompilationEvent;
import io.toro.integrate.core.event.FileEvent;
import io.toro.integrate.core.fs.FileInfo;
import io.toro.integrate.server.IntegrateServerStandIn;

/** Jobs 8, 9, 10: the metadata cache against the stand-in Integrate server. */
public class MetadataCacheTest {
	/**
	 * Gloop service JSON with a single string input whose name fills the %s. String.format(GLOOP,
	 * "id") gives a service that the tests then probe with hasProperty("id").
	 */
	static final String GLOOP = "{\n\"gloopService\": {\"input\": [{\"name\": \"%s\", \"type\": \"string\"}]}\n}";
	/**
	 * Groovy source for io.x.Util with a trim(String) method. The %s sits just before the closing
	 * brace, so an empty string yields trim alone and extra methods such as size can be spliced
	 * in.
	 */
	static final String UTIL = "package io.x\nclass Util {\n static String trim(String s) { s }\n%s}\n";

	/** Writes a workspace file, creating its project and folders. */
	static IFile write(String path, String text) throws Exception {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IFile file = root.getFile(new Path(path));
		IProject project = file.getProject();
		if (!project.exists()) {
			project.create(null);
		}
		// Opened even when the project already exists, because files in a closed project cannot be
		// created or written.
		project.open(null);
		// Segment 0 is the project and the last segment is the file, so folders start at two
		// segments. For /c8/pkg/code/a/B.gloop (five segments) this creates /c8/pkg, /c8/pkg/code
		// and /c8/pkg/code/a.
		for (int i = 2; i < file.getFullPath().segmentCount(); i++) {
			IFolder folder = root.getFolder(file.getFullPath().uptoSegment(i));
			if (!folder.exists()) {
				folder.create(true, true, null);
			}
		}
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		// An existing file has its contents replaced, which the event test relies on to change a
		// service in place before posting its event.
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
		return file;
	}

	/** The stand-in server of an instance project, with StringMethods as its core service; named by the instances property. */
	static IntegrateServerStandIn serve(String instance) throws Exception {
		// A fresh temporary tree holding io/toro/integrate/StringMethods.groovy with one
		// upper(String) method. It later appears as the core service group and as the extension
		// module code metadata.
		java.nio.file.Path core = Files.createTempDirectory("core");
		Files.createDirectories(core.resolve("io/toro/integrate"));
		Files.writeString(core.resolve("io/toro/integrate/StringMethods.groovy"),
				"package io.toro.integrate\nclass StringMethods {\n static String upper(String s) { s }\n}\n");
		IntegrateServerStandIn server = new IntegrateServerStandIn(
				ResourcesPlugin.getWorkspace().getRoot().getProject(instance).getLocation().toFile().toPath(), core);
		server.start(0);
		// The cache finds instances through this name=url property. The test that removes an
		// instance does it by rewriting this value.
		System.setProperty("io.toro.coder.integrate.instances", instance + "=" + server.getUrl());
		return server;
	}

	/**
	 * Flattens code metadata into sorted className.methodName strings, so assertions don't depend
	 * on cache order. For example io.x.Util with trim gives io.x.Util.trim.
	 */
	static List<String> methods(List<GloopCodeServiceMetadata> metadata) {
		return metadata.stream().map(m -> m.getClassName() + "." + m.getMethodName()).sorted().collect(Collectors.toList());
	}

	static List<String> names(List<? extends GloopServiceMetadata> metadata) {
		return metadata.stream().map(GloopServiceMetadata::getName).sorted().collect(Collectors.toList());
	}

	@Test
	void serverAnswersAreCachedAndFailuresAreNot() throws Exception {
		GloopResourceMetadataCache cache = Fixtures.service(GloopResourceMetadataCache.class);
		IFile groovy = write("/c8/pkg/code/io/x/Util.groovy", String.format(UTIL, ""));
		IFile gloop = write("/c8/pkg/code/a/B.gloop", String.format(GLOOP, "id"));
		IFile broken = write("/c8/pkg/code/a/C.gloop", "{}");
		IntegrateServerStandIn server = serve("c8");
		// The port is kept so that the restarted server answers at the URL the instances property
		// already holds.
		int port = server.getPort();
		server.stop();
		try {
			assertEquals("", cache.getCoreServices("/c8").getLocation());
			server.start(port);
			CoderDirectory services = cache.getCoreServices("/c8");
			assertEquals("/c8/core/Services", services.getLocation());
			CoderDirectory io = services.getDirectories().get(0);
			assertEquals("/c8/core/Services/io", io.getLocation());
			// Walks Services/io/toro/integrate, which mirrors the package path of
			// StringMethods.groovy in the core tree.
			CoderDirectory integrate = io.getDirectories().get(0).getDirectories().get(0);
			// server down: the cached directory is kept, the failed lookups are not cached
			server.stop();
			// Asking for c8 without the leading slash returns the very directory fetched for /c8.
			// Both spellings reach one cached entry, and it survives the server being down.
			assertSame(services, cache.getCoreServices("c8"));
			// These empty results come while the server is down. The assertions after the restart
			// show they were not stored.
			assertEquals(0, cache.getGloopServiceGroups(integrate).size());
			assertEquals(0, cache.getGroovyServiceGroups(groovy).size());
			server.start(port);
			assertEquals("StringMethods", cache.getGloopServiceGroups(integrate).get(0).getName());
			assertEquals("Util", cache.getGroovyServiceGroups(groovy).get(0).getName());
			// Gloop details are read from the local file and named by the path under code with
			// dots, so a/B.gloop becomes a.B.
			assertEquals("a.B", cache.getGloopServiceDetails(gloop).name);
			assertTrue(cache.getGloopServiceDetails(gloop).input.hasProperty("id"));
			// The {} file yields details with a null name rather than an error.
			assertNull(cache.getGloopServiceDetails(broken).name);
		} finally {
			server.stop();
		}
	}

	@Test
	void localFilesListsAndLookups() throws Exception {
		GloopResourceMetadataCache cache = Fixtures.service(GloopResourceMetadataCache.class);
		IFile gloop = write("/c9/pkg/code/a/B.gloop", String.format(GLOOP, "id"));
		IFile flux = write("/c9/pkg/code/a/F.flux", "{\"input\":[{\"name\":\"x\",\"type\":\"string\"}],\"comment\":\"hi\"}");
		IFile groovy = write("/c9/pkg/code/io/x/Util.groovy", String.format(UTIL, ""));
		GloopServiceMetadata service = cache.getGloopServiceMetadata(gloop);
		// toString is the kind followed by the dotted name.
		assertEquals("gloop:a.B", service.toString());
		assertTrue(service.getInput().hasProperty("id"));
		GloopServiceMetadata fluxService = cache.getFluxServiceMetadata(flux);
		assertEquals("flux:a.F", fluxService.toString());
		assertEquals("hi", fluxService.getComments());
		assertTrue(fluxService.getInput().hasProperty("x"));
		// Project lists are split by kind: a.B appears only in the Gloop list and a.F only in the
		// Flux list.
		assertEquals(List.of("a.B"), names(cache.getGloopServiceMetadata("c9")));
		assertEquals(List.of("a.F"), names(cache.getFluxServiceMetadata("c9")));
		IntegrateServerStandIn server = serve("c9");
		try {
			// These calls only fill the cache. Their results are asserted below, after the server
			// has stopped.
			cache.getGroovyServiceGroups(groovy);
			CoderDirectory io = cache.getCoreServices("c9").getDirectories().get(0);
			cache.getGloopServiceGroups(io.getDirectories().get(0).getDirectories().get(0));
		} finally {
			server.stop();
		}
		String location = groovy.getFullPath().toString();
		// getCodeMetadata joins the project's Groovy methods with the core methods.
		// getExtensionModuleCodeMetadata holds only the core StringMethods.upper.
		assertEquals(List.of("io.toro.integrate.StringMethods.upper", "io.x.Util.trim"), methods(cache.getCodeMetadata("c9")));
		assertEquals(List.of("io.toro.integrate.StringMethods.upper"), methods(cache.getExtensionModuleCodeMetadata("c9")));
		assertTrue(cache.findServiceGroup(location, "Util").isPresent());
		assertTrue(cache.findServiceGroup(location, "Other").isEmpty());
		// Parameter types are matched by fully qualified name, so trim(java.lang.String) is found
		// and trim(int) is not.
		assertTrue(cache.findMethod(location, "Util", "trim", List.of("java.lang.String")).isPresent());
		assertTrue(cache.findMethod(location, "Util", "trim", List.of("int")).isEmpty());
	}

	@Test
	void fluxFilesAreClosedAndListedWhileLoading() throws Exception {
		GloopResourceMetadataCache cache = Fixtures.service(GloopResourceMetadataCache.class);
		List<IFile> files = new ArrayList<>();
		for (int i = 0; i < 600; i++) {
			files.add(write("/c11/pkg/code/a/F" + i + ".flux", "{}"));
		}
		AtomicBoolean loaded = new AtomicBoolean();
		// Keeps listing until loaded is set, so the lists are read concurrently with the per-file
		// loads below.
		CompletableFuture<Void> lister = CompletableFuture.runAsync(() -> {
			while (!loaded.get()) {
				cache.getFluxServiceMetadata("c11");
			}
		});
		// /proc/self/fd holds one entry per open descriptor of this process, so this check needs
		// Linux.
		File descriptors = new File("/proc/self/fd");
		int open = descriptors.list().length;
		try {
			files.forEach(cache::getFluxServiceMetadata);
		} finally {
			// Set in finally so the listing loop ends even if a load throws.
			loaded.set(true);
		}
		assertTrue(descriptors.list().length - open < 300);
		// get rethrows any exception from the listing loop, and fails after 10 seconds if the loop
		// never ended.
		lister.get(10, TimeUnit.SECONDS);
		assertEquals(600, cache.getFluxServiceMetadata("c11").size());
	}

	@Test
	void clearingChangesAndEvents() throws Exception {
		GloopResourceMetadataCache cache = Fixtures.service(GloopResourceMetadataCache.class);
		BlockingQueue<Object> changed = new LinkedBlockingQueue<>();
		Dictionary<String, Object> topics = new Hashtable<>(Map.of("event.topics", GloopResourceMetadataCache.TOPIC_SERVICE_GROUP_CHANGED));
		// Registered in this bundle's context with event.topics set, so only the cache's service
		// group topic reaches the queue.
		ServiceRegistration<EventHandler> handler = FrameworkUtil.getBundle(getClass()).getBundleContext()
				.registerService(EventHandler.class, e -> changed.add(e.getProperty("servicePath")), topics);
		EventAdmin events = Fixtures.service(EventAdmin.class);
		IFile gloop = write("/c10/pkg/code/a/B.gloop", String.format(GLOOP, "id"));
		IFile flux = write("/c10/pkg/code/a/F.flux", "{}");
		IFile groovy = write("/c10/pkg/code/io/x/Util.groovy", String.format(UTIL, ""));
		IntegrateServerStandIn server = serve("c10");
		IntegrateInstance instance = new IntegrateInstance("c10", java.net.URI.create(server.getUrl()));
		try {
			cache.getGloopServiceMetadata(gloop);
			write(gloop.getFullPath().toString(), String.format(GLOOP, "key"));
			// The file is rewritten on disk first, then a MODIFIED event arrives with the path
			// relative to the instance project. The cache must report the workspace path
			// /c10/pkg/code/a/B.gloop and reload input key.
			events.postEvent(new Event("coder/filesystem", Map.of("data", new CoderIntegrateEvent<>(instance,
					new FileEvent(FileEvent.Action.MODIFIED, List.of(new FileInfo(java.nio.file.Path.of("pkg/code/a/B.gloop"))))))));
			// poll returns null after 10 seconds with no event, so a missing notification fails
			// this equality.
			assertEquals("/c10/pkg/code/a/B.gloop", changed.poll(10, TimeUnit.SECONDS));
			assertTrue(cache.getGloopServiceMetadata("c10").get(0).getInput().hasProperty("key"));

			cache.getGroovyServiceGroups(groovy);
			write(groovy.getFullPath().toString(), String.format(UTIL, " static int size(String s) { 0 }\n"));
			// A compilation event for the rewritten Groovy file must refresh its methods, so size
			// now appears beside trim.
			events.postEvent(new Event("coder/integrate/compiled", Map.of("data",
					new CoderIntegrateEvent<>(instance, new CompilationEvent(java.nio.file.Path.of("pkg/code/io/x/Util.groovy"))))));
			assertEquals("/c10/pkg/code/io/x/Util.groovy", changed.poll(10, TimeUnit.SECONDS));
			assertEquals(List.of("io.x.Util.size", "io.x.Util.trim"), methods(cache.getCodeMetadata("c10")));

			cache.getFluxServiceMetadata(flux);
			// Clearing one file drops only that file's entry; the Flux entry loaded just before
			// survives.
			cache.clearMetadata(gloop);
			assertEquals(List.of(), cache.getGloopServiceMetadata("c10"));
			assertEquals(1, cache.getFluxServiceMetadata("c10").size());
			// Clearing the project drops every kind of entry, including code metadata.
			cache.clearMetadata("c10");
			assertEquals(List.of(), cache.getFluxServiceMetadata("c10"));
			assertEquals(List.of(), cache.getCodeMetadata("c10"));

			cache.getGloopServiceMetadata(gloop);
			cache.getCoreServices("c10");
			// the instance is removed
			System.setProperty("io.toro.coder.integrate.instances", "other=" + server.getUrl());
			cache.getCoreServices("other");
			assertEquals(List.of(), cache.getGloopServiceMetadata("c10"));
		} finally {
			// Both are undone in finally, so a failed assertion leaves no running server or
			// registered handler behind.
			server.stop();
			handler.unregister();
		}
	}
}
