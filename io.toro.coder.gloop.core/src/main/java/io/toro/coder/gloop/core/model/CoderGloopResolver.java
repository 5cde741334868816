/*
 * Loads gloop models and services by dotted namespace from files in the workspace. A resolver
 * holds a root, which names the instance project, and an integrate package name; the static from
 * factories derive both from a file path, and setFrom copies them into an existing resolver. A
 * lookup first tries the file under the integrate package, then the same relative path in every
 * other folder of the root project, and unmarshalls the first file found. Location, flat-file and
 * API lookups always return null.
 */
package io.toro.coder.gloop.core.model;

import com.google.common.base.Strings;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.gloop.api.Api;
import io.toro.gloop.exception.GloopApiNotFoundException;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.exception.GloopModelNotFoundException;
import io.toro.gloop.exception.GloopServiceNotFoundException;
import io.toro.gloop.flatfile.FlatFileDescriptor;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;

import java.net.URL;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoderGloopResolver implements GloopResolver {

	private static final Logger logger = LoggerFactory.getLogger(CoderGloopResolver.class);
	/**
	 * Shared instance with an empty root. For it, resolve returns null, so resolveModel gives null
	 * and resolveService throws. Calling setFrom on it would change it for every caller of
	 * empty().
	 */
	private static final CoderGloopResolver EMPTY = new CoderGloopResolver("", "");

	/**
	 * Looked up lazily by getWorkspaceRoot and reused after that, including across setFrom calls.
	 */
	private IWorkspaceRoot workspaceRoot;
	private String root;
	private String integratePackageName;

	private CoderGloopResolver(String root, String integratePackageName) {
		this.root = root;
		this.integratePackageName = integratePackageName;
	}

	@Override
	public GloopModel resolveModel(String name) throws GloopModelNotFoundException, GloopException {

		// Throws only for a null root; an empty root passes here and resolve then returns null.
		checkRoot();

		// Unlike resolveService, a missing or unreadable model comes back as null rather than an
		// exception.
		GloopModel model = resolve(name, GloopCoreConstants.MODEL_EXT, GloopModel.class);

		return model;
	}

	@Override
	public URL resolveModelLocation(String name) throws GloopModelNotFoundException, GloopException {
		return null;
	}

	@Override
	public AbstractGloopService resolveService(String name) throws GloopServiceNotFoundException, GloopException {

		checkRoot();

		AbstractGloopService service = resolve(name, GloopCoreConstants.GLOOP_EXT, AbstractGloopService.class);

		// resolve returns null both for a missing file and for a failed unmarshall, so both cases
		// end in this exception.
		if (service == null) {
			throw new GloopServiceNotFoundException(String.format("Gloop Service '%s' not found in '%s'", name, root));
		}

		// Replaces the file base name set inside resolve with the requested full name, for example
		// "a.b.Svc" instead of "Svc".
		service.setName(name);

		return service;
	}

	@Override
	public FlatFileDescriptor resolveFlatFileDescriptor(String name)
			throws GloopModelNotFoundException, GloopException {
		return null;
	}

	@Override
	public Api resolveApi(String name) throws GloopApiNotFoundException, GloopException {
		return null;
	}

	@Override
	public URL resolveServiceLocation(String name) throws GloopServiceNotFoundException, GloopException {
		return null;
	}

	public void setFrom(CoderGloopResolver resolver) {
		this.root = resolver.root;
		this.integratePackageName = resolver.integratePackageName;
	}

	public void setFrom(IPath path) {
		setFrom(from(path));
	}

	public void setFrom(String filePath) {
		setFrom(from(filePath));
	}

	public String getRoot() {
		return root;
	}

	public String getIntegratePackageName() {
		return integratePackageName;
	}

	private void checkRoot() throws GloopException {
		if (root == null) {
			throw new GloopException("Could not resolve due to invalid root");
		}
	}

	private <T> T resolve(String namespace, String extension, Class<T> type) {

		if (Strings.isNullOrEmpty(root)) {
			return null;
		}

		// With root "inst", package "pkg" and namespace "a.b.Svc", this looks for
		// inst/pkg/code/a/b/Svc with the model or service extension added.
		IFile file = findResource(new Path(toPath(namespace, integratePackageName)).addFileExtension(extension));

		if (file == null) {

			IProject instanceProject = getWorkspaceRoot().getProject(root);
			if (instanceProject != null && instanceProject.isOpen()) {
				try {
					// The first matching folder in the order members() returns wins. Plain files
					// and the integrate package already tried are skipped.
					for (IResource resource : instanceProject.members()) {
						if (resource instanceof IFolder && !resource.getName().equals(integratePackageName)) {
							file = findResource(
									new Path(toPath(namespace, resource.getName())).addFileExtension(extension));
							if (file != null) {
								break;
							}
						}
					}
				} catch (CoreException e) {
					// The failure is only logged; file stays null and the method returns null.
					logger.error("Failed to visit resource members", e);
				}
			}
		}

		if (file != null) {
			try {
				// Only models and services can be unmarshalled; any other requested type gives
				// null.
				if (type == GloopModel.class) {
					return (T) GloopModel.unmarshall(file.getContents());
				} else if (type == AbstractGloopService.class) {
					AbstractGloopService gloopService = AbstractGloopService.unmarshall(file.getContents());
					// For a file named Svc with its extension, the service name becomes "Svc".
					gloopService.setName(FilenameUtils.getBaseName(file.getName()));
					return (T) gloopService;
				} else {
					return null;
				}
			} catch (Exception e) {
				logger.error("Failed to unmarshall file '" + file.getFullPath() + "'", e);
				return null;
			}
		}

		return null;
	}

	private IFile findResource(IPath path) {
		IResource resource = getWorkspaceRoot().findMember(path);
		// findMember can return a folder or a resource that does not exist, so only an existing
		// IFile is accepted.
		if (resource != null && resource.exists() && resource instanceof IFile) {
			return (IFile) resource;
		} else {
			return null;
		}
	}

	private String toPath(String namespace, String packageName) {
		// Dots in the namespace become folder separators below the package's code folder.
		return String.format("%s/%s/%s/%s", root, packageName, "code", namespace.replace(".", "/"));
	}

	private IWorkspaceRoot getWorkspaceRoot() {
		if (workspaceRoot == null) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			workspaceRoot = workspace.getRoot();
		}

		return workspaceRoot;
	}

	public static CoderGloopResolver from(IPath filePath) {

		String root = CoderResourceUtil.getInstanceName(filePath);
		String integratePackageName = CoderResourceUtil.getIntegratePackageName(filePath);

		return new CoderGloopResolver(root, integratePackageName);
	}

	public static CoderGloopResolver from(String filePath) {
		IPath path = new Path(filePath);
		return from(path);
	}

	public static CoderGloopResolver from(IFile file) {
		return from(file.getFullPath());
	}

	public static CoderGloopResolver empty() {
		return EMPTY;
	}
}
