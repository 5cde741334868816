/*
 * Declares a metadata cache for Gloop services, reached by workspace resource, connection id or
 * integrate instance. Lookups return core service directories, service groups, service details and
 * per-kind metadata lists, while the clearMetadata overloads drop entries for one connection, one
 * source file or all of them.
 */
package io.toro.coder.gloop.core.indexing;

import io.toro.coder.filesystem.api.CoderDirectory;
import io.toro.coder.filesystem.api.CoderFile;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.gloop.develop.model.FluxServiceMetadata;
import io.toro.gloop.develop.model.GloopCodeServiceMetadata;
import io.toro.gloop.develop.model.GloopServiceDetails;
import io.toro.gloop.develop.model.GloopServiceGroup;
import io.toro.gloop.develop.model.GloopServiceMetadata;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public interface GloopResourceMetadataCache
{
	/**
	 * Slash-separated topic name used for service group metadata change events.
	 */
	String TOPIC_SERVICE_GROUP_CHANGED = "coder/gloop/metadataChanged";

	CoderDirectory getCoreServices( IResource resource );

	CoderDirectory getCoreServices( String connectionId );

	CoderDirectory getCoreServices( IntegrateInstance integrateInstance );

	/**
	 * Service groups are looked up from a core services directory, so a caller first gets one
	 * through a getCoreServices overload.
	 */
	List<GloopServiceGroup> getGloopServiceGroups( CoderDirectory coreServices );

	List<GloopServiceGroup> getGroovyServiceGroups( IFile file );

	GloopServiceGroup getGloopServiceGroup( CoderFile codeFile );

	GloopServiceDetails getGloopServiceDetails( IFile file );

	GloopServiceMetadata getGloopServiceMetadata( IFile source );

	FluxServiceMetadata getFluxServiceMetadata( IFile source );

	List<GloopCodeServiceMetadata> getCodeMetadata( String connectionId );

	List<GloopCodeServiceMetadata> getExtensionModuleCodeMetadata( String connectionId );

	List<GloopServiceMetadata> getGloopServiceMetadata( String connectionId );

	List<FluxServiceMetadata> getFluxServiceMetadata( String connectionId );

	Optional<GloopServiceGroup> findServiceGroup( String connectionId, String serviceGroupName );

	/**
	 * Finds a code service method by group name, method name and parameter list; an empty Optional
	 * stands for no match.
	 */
	Optional<GloopCodeServiceMetadata> findMethod( String connectionId, String serviceGroupName, String methodName, List<String> params );

	void clearMetadata( String connectionId );

	void clearMetadata( IFile source );

	void clearMetadata();

}
