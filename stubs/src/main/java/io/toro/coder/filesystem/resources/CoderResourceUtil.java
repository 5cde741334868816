/*
 * Replacement of the Coder IDE's filesystem plug-in's CoderResourceUtil, written from the plug-in's
 * calls. An instance project is named after its instance: /<instance>/<package>/code/<a>/<b>/<Name>.gloop
 * is service a.b.Name of package <package>.
 */
package io.toro.coder.filesystem.resources;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CoderResourceUtil {
	private static final String CODE_FOLDER = "code";

	private CoderResourceUtil() {
	}

	public static String getInstanceName(IPath path) {
		return path.segmentCount() > 0 ? path.segment(0) : null;
	}

	public static String getIntegratePackageName(IPath path) {
		return path.segmentCount() > 1 ? path.segment(1) : null;
	}

	/* The segments after the package (and its "code" folder), without the file extension, joined with dots. */
	public static String getNamespace(IPath path) {
		IPath rest = path.removeFirstSegments(2).removeFileExtension();
		if (rest.segmentCount() > 1 && CODE_FOLDER.equals(rest.segment(0))) {
			rest = rest.removeFirstSegments(1);
		}
		return String.join(".", rest.segments());
	}

	/* "java.util.List<java.lang.String>" gives "List<String>", "a.b.Name" gives "Name". */
	public static String getNameFromNamespace(String namespace) {
		return namespace == null ? null : namespace.replaceAll("(?:[\\w$]+\\.)+([\\w$]+)", "$1");
	}

	/* The workspace file at a full path, if it exists (looking at the disk when the workspace does not know it yet). */
	public static Optional<IFile> findFile(String fullPath) {
		IPath path = new Path(fullPath);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IResource member = root.findMember(path);
		if (member instanceof IFile) {
			return Optional.of((IFile) member);
		}
		if (member != null || path.segmentCount() < 2) {
			return Optional.empty();
		}
		IFile file = root.getFile(path);
		try {
			if (file.getProject().isOpen()) {
				file.refreshLocal(IResource.DEPTH_ZERO, null);
			}
		} catch (CoreException e) {
			return Optional.empty();
		}
		return file.exists() ? Optional.of(file) : Optional.empty();
	}
}
