/*
 * Runs a whole instance through the Gloop plug-in from the command line and prints what the
 * plug-in indexed. It first starts an IntegrateServerStandIn on the instance folder and publishes
 * that server's URL in a system property under the instance name. It then recreates the folder as
 * a workspace project, lets every registered creation participant update it, runs a full build and
 * prints the metadata cache. The server is stopped in a finally block whether or not the build
 * fails. Declarative services inject the cache and call activate before call, so the stored
 * BundleContext is set by the time call reads it.
 */
package io.toro.coder.gloop.example;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

import io.toro.coder.filesystem.api.CoderDirectory;
import io.toro.coder.filesystem.resources.CoderProjectCreationParticipant;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.gloop.develop.model.GloopCodeServiceMetadata;
import io.toro.gloop.develop.model.GloopServiceGroup;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.object.property.GloopModel;
import io.toro.integrate.server.IntegrateServerStandIn;

/**
 * The start: plays the IDE's part in the fewest steps. Opens an instance folder as an instance
 * project, lets the creation participants attach their builders, serves the folder from the
 * stand-in Integrate server, builds, and prints what the plug-in's metadata cache holds.
 */
@Component(service = Callable.class, property = "main.thread=true")
public class Main implements Callable<Integer> {
	/**
	 * Filled by the component runtime; it is read only after the build has run, so it holds what
	 * the builders indexed.
	 */
	@Reference
	private GloopResourceMetadataCache cache;

	/**
	 * Set in activate and used by call to find the launcher's arguments.
	 */
	private BundleContext context;

	@Activate
	void activate(BundleContext context) {
		this.context = context;
	}

	@Override
	public Integer call() throws Exception {
		// The arguments come from the first service that carries a launcher.arguments property,
		// not from a main method.
		String[] args = (String[]) context.getServiceReferences((String) null, "(launcher.arguments=*)")[0]
				.getProperty("launcher.arguments");
		// Checked before anything starts; with no argument the message ends in "no folder given"
		// and the exit code is 2.
		if (args.length < 1 || !new File(args[0]).isDirectory()) {
			System.err.println("usage: java -jar example.jar <instance folder> [core services folder]: "
					+ (args.length < 1 ? "no folder given" : args[0] + " is not a folder"));
			return 2;
		}
		// The folder name serves as the instance name, the project name and the key of the
		// instances property, so all three match.
		File folder = new File(args[0]).getAbsoluteFile();
		String instance = folder.getName();
		// The optional second argument is the core services folder; when it is missing, null is
		// passed.
		IntegrateServerStandIn server = new IntegrateServerStandIn(folder.toPath(), args.length > 1 ? Path.of(args[1]) : null);
		server.start(0);
		// The value has the form name=url, e.g. an instance folder named b1 gives "b1=" followed
		// by the server URL; it is set before the project is built.
		System.setProperty("io.toro.coder.integrate.instances", instance + "=" + server.getUrl());
		try {
			// Recreated on every run, so a project description left from an earlier run does not
			// carry over.
			IProject project = open(folder);
			// A new participant object is created from each registered extension; the Gloop one
			// attaches its builder, which the full build below then runs.
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor("io.toro.coder.filesystem.projectCreationParticipants")) {
				((CoderProjectCreationParticipant) element.createExecutableExtension("class")).update(project, null);
			}
			// The build completes before print reads the cache.
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			print(instance);
			// Persists the workspace, including the project and its build state, before the exit
			// code is returned.
			ResourcesPlugin.getWorkspace().save(true, null);
			return 0;
		} finally {
			// Runs on success and on any exception from opening, building or printing.
			server.stop();
		}
	}

	/**
	 * Deletes any project of the same name while leaving its files on disk, then creates a project
	 * whose location is the folder itself and opens it. The project is returned open and ready to
	 * build.
	 */
	private static IProject open(File folder) throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(folder.getName());
		if (project.exists()) {
			project.delete(IResource.NEVER_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
		}
		IProjectDescription description = workspace.newProjectDescription(folder.getName());
		description.setLocation(org.eclipse.core.runtime.Path.fromOSString(folder.getPath()));
		project.create(description, null);
		project.open(null);
		return project;
	}

	/**
	 * Prints four sections in a fixed order: Gloop services, flux services, code services, then
	 * the core service groups, walked from the root directory.
	 */
	private void print(String instance) {
		System.out.println("Gloop services of " + instance + ":");
		for (GloopServiceMetadata service : cache.getGloopServiceMetadata(instance)) {
			System.out.println("  " + signature(service.getName(), service));
		}
		System.out.println("Flux services:");
		cache.getFluxServiceMetadata(instance).forEach(flux -> System.out.println("  " + signature(flux.getName(), flux)));
		System.out.println("Code services:");
		for (GloopCodeServiceMetadata method : cache.getCodeMetadata(instance)) {
			// Code services are named ClassName.methodName, e.g. io.x.Util.trim.
			System.out.println("  " + signature(method.getClassName() + "." + method.getMethodName(), method));
		}
		System.out.println("Core service groups:");
		printGroups(cache.getCoreServices(instance));
	}

	/**
	 * Walks depth first: a directory's groups are printed before those of its subdirectories, one
	 * line each, in the form location/group: m1, m2.
	 */
	private void printGroups(CoderDirectory directory) {
		for (GloopServiceGroup group : cache.getGloopServiceGroups(directory)) {
			System.out.println("  " + directory.getLocation() + "/" + group.getName() + ": " + group.getMethods().stream()
					.map(GloopCodeServiceMetadata::getMethodName).collect(Collectors.joining(", ")));
		}
		directory.getDirectories().forEach(this::printGroups);
	}

	/**
	 * A service a.B with one string input id and no output prints as a.B(id: string) -> ().
	 */
	private static String signature(String name, GloopServiceMetadata service) {
		return name + "(" + properties(service.getInput()) + ") -> ("
				+ properties(service.getOutput()) + ")";
	}

	/**
	 * A null model gives an empty parameter list; each array property gets a [] suffix after its
	 * type.
	 */
	private static String properties(GloopModel model) {
		return model == null ? "" : model.getGloopProperties().stream()
				.map(p -> p.getName() + ": " + p.getType() + (p.isArray() ? "[]" : "")).collect(Collectors.joining(", "));
	}
}
