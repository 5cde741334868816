/*
 * Keeps the Gloop resource metadata cache in step with a project's files as Eclipse builds the
 * project. A full build first walks the core services directory tree, then visits every resource
 * and recaches each .gloop, .groovy and .flux file. An incremental build walks only the change
 * delta: it drops cached data for removed files and recaches changed files of those three kinds.
 * Each per-file step clears the file's old entry before asking the cache again, and clean drops
 * all of the project's entries. The cache is obtained in setInitializationData, so that call must
 * come before any build or clean.
 */
package io.toro.coder.gloop.core;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.filesystem.api.CoderDirectory;
import io.toro.coder.filesystem.resources.CoderFileStore;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;

import java.nio.IntBuffer;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GloopProjectBuilder extends IncrementalProjectBuilder {

    private static final Logger logger = LoggerFactory.getLogger(GloopProjectBuilder.class);

    /**
     * Assigned only in setInitializationData; the build and clean paths use it without a null
     * check.
     */
    private GloopResourceMetadataCache metadataCache;

    @Override
    protected IProject[] build(int kind, final Map<String, String> args, final IProgressMonitor monitor) throws CoreException {
        // A CLEAN_BUILD kind falls through the switch with no effect; cleaning is handled by
        // clean() below.
        switch (kind) {
            case FULL_BUILD:
                doFullBuild(monitor);
                break;
            case AUTO_BUILD:
            case INCREMENTAL_BUILD:
                doIncrementalBuild(monitor);
                break;
        }
        // Returning null means the builder asks for no other project's deltas.
        return null;
    }

    private void doFullBuild(final IProgressMonitor monitor) throws CoreException {
        logger.debug("Starting full build for {}", getProject().getName());

        // Core services are cached before the project's own files, so this runs even for a project
        // holding no Gloop files.
        buildCoreFiles(monitor);

        // The visitor returns true for folders and files alike, so the whole tree is walked. On
        // cancel, returning false stops descent below that resource.
        getProject().accept(resource -> {
            if (monitor.isCanceled()) {
                return false;
            }

            if (resource instanceof IFile) {
                IFile file = (IFile) resource;

                if (isGloopFile(file)) {
                    buildGloopFile(file, monitor);
                } else if (isGroovyFile(file)) {
                    buildGroovyFile(file, monitor);
                } else if (isFluxFile(file)) {
                    buildFluxFile(file, monitor);
                }

                // Progress ticks once per file, including files of other kinds that were not
                // cached.
                monitor.worked(1);
            }
            return true;
        });
        logger.debug("Finished full build for {}", getProject().getName());
    }

    private void buildCoreFiles(final IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            return;
        }

        // The total is UNKNOWN because the number of core directories is only found while
        // recursing.
        SubMonitor subMonitor = SubMonitor.convert(monitor, "Caching Core files", IProgressMonitor.UNKNOWN);

        logger.debug("Caching core files");

        // The core services directory is looked up per project, by project name.
        CoderDirectory coreServicesDir = metadataCache.getCoreServices(getProject().getName());

        buildCoreDirectory(coreServicesDir, subMonitor);
    }

    private void buildCoreDirectory(final CoderDirectory directory, final IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            return;
        }

        monitor.setTaskName("Caching " + directory.getLocation());

        logger.debug("Caching core directory {}", directory.getLocation());

        // The returned groups are discarded here. Recursion is depth-first: a directory is handled
        // before its children, and each directory costs one progress tick.
        metadataCache.getGloopServiceGroups(directory);

        monitor.worked(1);

        for(CoderDirectory child : directory.getDirectories()) {
            buildCoreDirectory(child, monitor);
        }
    }

    private void doIncrementalBuild(final IProgressMonitor monitor) throws CoreException {
        logger.debug("Starting incremental build for {}", getProject().getName());

        IResourceDelta resourceDelta = getDelta(getProject());

        // Without a prior build state there is no delta, so everything is built.
        if (resourceDelta == null) {
            doFullBuild(monitor);
            return;
        }

        // A one-slot IntBuffer serves as a mutable counter, because the lambda below can only
        // capture effectively final locals.
        final IntBuffer buildCount = IntBuffer.allocate(1);

        resourceDelta.accept(delta -> {
            if (monitor.isCanceled()) {
                return false;
            }

            // Returning true for containers lets the visitor descend into them. The project root
            // is itself a container, so traversal starts there.
            if (delta.getResource() instanceof IFolder || delta.getResource() instanceof IContainer) {
                IPath path = delta.getResource().getFullPath();

                // Skip the project's top-level local resource folders
                if (path.segmentCount() == 2 && CoderFileStore.LOCAL_RESOURCES.contains(path.lastSegment())) {
                    // A full path like /proj/name has two segments, so only folders directly under
                    // the project root are pruned, along with every change beneath them. A deeper
                    // folder of the same name, such as /proj/src/name, is still walked.
                    return false;
                }

                return true;
            }

            if (delta.getResource() instanceof IFile) {
                IFile file = (IFile) delta.getResource();

                // Removal is checked first, so a removed .gloop file is only cleared and never
                // recached; a removed file of any extension is cleared.
                if (delta.getKind() == IResourceDelta.REMOVED) {
                    metadataCache.clearMetadata(file);
                } else if (isGloopFile(file)) {
                    buildGloopFile(file, monitor);
                    // Only cached files count toward the logged total; removed and unrelated files
                    // do not.
                    buildCount.put(0, buildCount.get(0) + 1);
                } else if (isGroovyFile(file)) {
                    buildGroovyFile(file, monitor);
                    buildCount.put(0, buildCount.get(0) + 1);
                } else if (isFluxFile(file)) {
                    buildFluxFile(file, monitor);
                    buildCount.put(0, buildCount.get(0) + 1);
                }

                monitor.worked(1);
            }
            // Files have no children, so returning false here prunes nothing.
            return false;
        });

        logger.debug("Finished incremental build for {}, {} files built", getProject().getName(), buildCount.get(0));
    }

    private boolean isGroovyFile(final IFile file) {
        // The comparison is case-sensitive and uses no dot, so a file named Example.GROOVY is not
        // matched.
        return "groovy".equals(file.getFileExtension());
    }

    private boolean isGloopFile(final IFile file) {
        return GloopCoreConstants.GLOOP_EXT.equals(file.getFileExtension());
    }

    private boolean isFluxFile(final IFile file) {
        return "flux".equals(file.getFileExtension());
    }

    private void buildGloopFile(final IFile file, final IProgressMonitor monitor) {
        SubMonitor subMonitor = SubMonitor.convert(monitor, "Caching " + file.getFullPath(), 1);

        logger.debug("Caching {}", file.getFullPath());

        // Clearing first means a file that no longer exists ends up with no entry rather than
        // stale data.
        metadataCache.clearMetadata(file);

        if (file.exists()) {
            // The cache is asked for fresh metadata only when the file exists.
            metadataCache.getGloopServiceMetadata(file);
        }

        subMonitor.worked(1);
    }

    private void buildFluxFile(final IFile file, final IProgressMonitor monitor) {
        SubMonitor subMonitor = SubMonitor.convert(monitor, "Caching " + file.getFullPath(), 1);

        logger.debug("Caching {}", file.getFullPath());

        metadataCache.clearMetadata(file);

        if (file.exists()) {
            metadataCache.getFluxServiceMetadata(file);
        }

        subMonitor.worked(1);
    }

    private void buildGroovyFile(final IFile file, final IProgressMonitor monitor) {
        SubMonitor subMonitor = SubMonitor.convert(monitor, "Caching " + file.getFullPath(), 1);

        logger.debug("Caching {}", file.getFullPath());

        metadataCache.clearMetadata(file);

        metadataCache.getGroovyServiceGroups(file);

        subMonitor.worked(1);
    }

    @Override
    protected void clean(final IProgressMonitor monitor) throws CoreException {
        logger.debug("Cleaning {}", getProject().getName());

        // Clears all of the project's entries at once, keyed by the project name.
        metadataCache.clearMetadata(getProject().getName());
    }

    @Override
    public void setInitializationData(final IConfigurationElement config, final String propertyName, final Object data) throws CoreException {
        // Eclipse calls this when it creates the builder instance from its extension, so the cache
        // service is looked up once per instance and before any build or clean.
        metadataCache = CoderServiceUtil.getBundleService(GloopResourceMetadataCache.class);
    }
}
