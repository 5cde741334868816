/*
 * Drives the Gloop builder across a whole build lifecycle. Instance files are written with
 * MetadataCacheTest helpers, the builder is attached through the participant found in the
 * extension registry, and the instance is served while full, incremental and clean builds run and
 * the cache is checked after each. A last step builds through a fresh builder reached by
 * reflection. The second test checks that the participant adds the builder once, both to an
 * existing project and to a new description.
 */
package io.toro.coder.gloop.core.tests;

import static io.toro.coder.gloop.core.tests.MetadataCacheTest.methods;
import static io.toro.coder.gloop.core.tests.MetadataCacheTest.names;
import static io.toro.coder.gloop.core.tests.MetadataCacheTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

import io.toro.coder.filesystem.resources.CoderProjectCreationParticipant;
import io.toro.coder.gloop.core.GloopProjectBuilder;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.integrate.server.IntegrateServerStandIn;

/** Jobs 1 and 2: the builder keeps the cache in step with an instance project; the participant attaches it. */
public class BuilderTest {
	/**
	 * The builder id that the participant must put in a project's build spec.
	 */
	static final String BUILDER = "io.toro.coder.gloop.core.GloopProjectBuilder";

	/** The participant as the filesystem plug-in finds it. */
	static CoderProjectCreationParticipant participant() throws Exception {
		// Takes the first extension registered for project creation participants, the one these
		// tests expect to be the Gloop participant.
		return (CoderProjectCreationParticipant) Platform.getExtensionRegistry()
				.getConfigurationElementsFor("io.toro.coder.filesystem.projectCreationParticipants")[0]
				.createExecutableExtension("class");
	}

	@Test
	void buildsCacheInstanceFiles() throws Exception {
		GloopResourceMetadataCache cache = Fixtures.service(GloopResourceMetadataCache.class);
		// A file at pkg/code/a/B.gloop becomes the service named a.B.
		IFile gloop = write("/b1/pkg/code/a/B.gloop", String.format(MetadataCacheTest.GLOOP, "id"));
		IFile flux = write("/b1/pkg/code/a/F.flux", "{\"comment\":\"one\"}");
		write("/b1/pkg/code/io/x/Util.groovy", String.format(MetadataCacheTest.UTIL, ""));
		IProject project = gloop.getProject();
		participant().update(project, null);
		// Served before any build; the finally block stops it even when an assertion fails.
		IntegrateServerStandIn server = MetadataCacheTest.serve("b1");
		try {
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			assertEquals(List.of("a.B"), names(cache.getGloopServiceMetadata("b1")));
			assertEquals("one", cache.getFluxServiceMetadata("b1").get(0).getComments());
			// The code metadata holds both the served class method and the method of the
			// instance's Groovy file.
			assertEquals(List.of("io.toro.integrate.StringMethods.upper", "io.x.Util.trim"), methods(cache.getCodeMetadata("b1")));

			// One file is changed and another deleted, so the incremental build must apply both
			// changes from the delta.
			write(flux.getFullPath().toString(), "{\"comment\":\"two\"}");
			gloop.delete(true, null);
			project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
			assertEquals(List.of(), cache.getGloopServiceMetadata("b1"));
			assertEquals("two", cache.getFluxServiceMetadata("b1").get(0).getComments());

			// A clean build empties every kind of metadata for the instance.
			project.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
			assertEquals(List.of(), cache.getFluxServiceMetadata("b1"));
			assertEquals(List.of(), cache.getCodeMetadata("b1"));

			// no prior build state, so no delta: an incremental build builds everything
			GloopProjectBuilder builder = new GloopProjectBuilder();
			// Called with nulls before the builder is used.
			builder.setInitializationData(null, null, null);
			// setBuildConfig and build are declared on the platform superclass of
			// IncrementalProjectBuilder and are not public, so they are made accessible and called
			// through reflection.
			Class<?> internal = IncrementalProjectBuilder.class.getSuperclass();
			Method setBuildConfig = internal.getDeclaredMethod("setBuildConfig", IBuildConfiguration.class);
			Method build = internal.getDeclaredMethod("build", int.class, Map.class, IProgressMonitor.class);
			setBuildConfig.setAccessible(true);
			build.setAccessible(true);
			setBuildConfig.invoke(builder, project.getActiveBuildConfig());
			build.invoke(builder, IncrementalProjectBuilder.INCREMENTAL_BUILD, Map.of(), new NullProgressMonitor());
			// The cache was emptied by the clean build, so finding "two" again shows the whole
			// project was read again.
			assertEquals("two", cache.getFluxServiceMetadata("b1").get(0).getComments());
		} finally {
			server.stop();
		}
	}

	@Test
	void participantAddsBuilderOnce() throws Exception {
		// Writing the file creates project b2 to attach the builder to.
		IProject project = write("/b2/f.txt", "").getProject();
		CoderProjectCreationParticipant participant = participant();
		participant.update(project, null);
		// The second update must leave a single command, not two.
		participant.update(project, null);
		ICommand[] spec = project.getDescription().getBuildSpec();
		assertEquals(1, spec.length);
		assertEquals(BUILDER, spec[0].getBuilderName());

		IProjectDescription description = project.getWorkspace().newProjectDescription("b3");
		List<String> natures = new ArrayList<>();
		List<ICommand> commands = new ArrayList<>();
		// participate fills lists for a project that is not yet created; it adds one builder
		// command and no nature.
		participant.participate(description, natures, commands);
		assertEquals(List.of(), natures);
		assertEquals(BUILDER, commands.get(0).getBuilderName());
		assertEquals(1, commands.size());
	}
}
