/*
 * Keeps in-memory caches of service metadata for workspace files that belong to remote Integrate
 * instances: the core services directory tree, Gloop and Flux service metadata read from workspace
 * files, and service groups fetched over HTTP. Each cache is keyed first by instance name, which
 * CoderResourceUtil derives from a location path, and then by the full workspace path of the file
 * or directory. Lookups check the cache, fill it on a miss and return immutable copies, or empty
 * results or null when a fetch fails. All entries of an instance are dropped when that instance is
 * removed, modified or disconnected. File and compilation events evict single entries, reload them
 * at once and post a service-group-changed event.
 */
package io.toro.coder.gloop.core.indexing.impl;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.io.CharStreams;

import io.toro.coder.filesystem.api.CoderDirectory;
import io.toro.coder.filesystem.api.CoderFile;
import io.toro.coder.filesystem.api.CoderResource;
import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceChangedEvent;
import io.toro.coder.integrate.api.IntegrateInstanceListener;
import io.toro.coder.integrate.api.IntegrateInstanceStore;
import io.toro.coder.integrate.api.event.CoderIntegrateEvent;
import io.toro.coder.integrate.api.http.CoderHttpResponse;
import io.toro.coder.integrate.api.http.CoderHttpService;
import io.toro.gloop.develop.model.FluxServiceMetadata;
import io.toro.gloop.develop.model.GloopCodeServiceMetadata;
import io.toro.gloop.develop.model.GloopServiceDetails;
import io.toro.gloop.develop.model.GloopServiceGroup;
import io.toro.gloop.develop.model.GloopServiceMetadata;
import io.toro.gloop.develop.util.GloopDevelopUtils;
import io.toro.gloop.object.GloopObjectUtils;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.integrate.core.event.CompilationEvent;
import io.toro.integrate.core.event.FileEvent;
import io.toro.integrate.core.fs.FileInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered both as the cache service and as an OSGi EventHandler, so EventAdmin delivers only
 * filesystem and compilation events to handleEvent.
 */
@Component(
	service = { GloopResourceMetadataCache.class, EventHandler.class },
	property = { 
		"event.topics=coder/filesystem", 
		"event.topics=coder/integrate/compiled", 
	}
)
public class GloopResourceMetadataCacheImpl implements GloopResourceMetadataCache, IntegrateInstanceListener, EventHandler {
	// Fully qualified class names joined by "#" and split into a set;
	// getExtensionModuleCodeMetadata keeps only code metadata whose class name is an exact member.
	private static final Set<String> EXTENSION_MODULE_CLASSES = ImmutableSet.copyOf("io.toro.integrate.GroovyMethods#io.toro.integrate.JmsMethods#io.toro.integrate.RestMethods#io.toro.integrate.UrlMethods#io.toro.integrate.StringMethods#io.toro.integrate.NumberMethods#io.toro.integrate.WebSocketMethods#io.toro.integrate.TrackerMethods#io.toro.integrate.CoreMethods#io.toro.integrate.CsvMethods#io.toro.integrate.HttpClientMethods#io.toro.integrate.JabberMethods#io.toro.integrate.LoggerMethods#io.toro.integrate.MarshallerMethods#io.toro.integrate.MonitorMethods#io.toro.integrate.ProxyRequestMethods#io.toro.integrate.RssMethods#io.toro.integrate.SolrMethods#io.toro.integrate.SqlMethods#io.toro.integrate.UtilMethods#io.toro.integrate.VelocityMethods#io.toro.integrate.VfsMethods#io.toro.integrate.WidgetPageMethods#io.toro.integrate.CejiMethods#io.toro.integrate.FluxMethods#io.toro.integrate.EmailMethods#org.apache.commons.codec.digest.DigestUtils#org.apache.commons.lang3.BooleanUtils#org.apache.commons.lang3.StringEscapeUtils#org.apache.commons.lang3.RandomStringUtils#org.apache.commons.lang3.time.DateUtils#org.apache.commons.lang3.time.DateFormatUtils".split("#"));
	private static final Logger logger = LoggerFactory.getLogger(GloopResourceMetadataCacheImpl.class);
	
	@Reference
	private CoderHttpService httpService;
	
	@Reference
	private IntegrateInstanceStore instanceStore;
	
	@Reference
	private EventAdmin eventBroker;
	
	// Instance name to that instance's core services tree, already renamed and relocated by
	// getCoreServices.
	private Map<String, CoderDirectory> coreServicesCache;
	
	// Instance name, then file location, to parsed metadata; the inner maps are ConcurrentHashMaps
	// created on first insert.
	private Map<String, Map<String, GloopServiceMetadata>> gloopServiceMetadataCache;
	private Map<String, Map<String, FluxServiceMetadata>> fluxServiceMetadataCache;
	// Instance name to a synchronized set multimap from file or directory location to groups;
	// iterating its views needs a lock on the multimap itself.
	private Map<String, Multimap<String, GloopServiceGroup>> serviceGroupCache;
	
	// The caches are created here, so no lookup may run before activation; the listener is
	// registered only after the maps exist, because handleChanges writes to them.
	@Activate
	public void init() {		
		this.coreServicesCache = new ConcurrentHashMap<>();
		this.gloopServiceMetadataCache = new ConcurrentHashMap<>();
		this.fluxServiceMetadataCache = new ConcurrentHashMap<>();
		this.serviceGroupCache = new ConcurrentHashMap<>();
				
		this.instanceStore.addIntegrateInstanceListener(this);
		logger.info("Initialized");		
	}
	
	// Unregisters the listener so instance changes stop reaching this component once it is
	// deactivated; the cached data is left in place.
	@Deactivate
	public void dispose() {
		this.instanceStore.removeIntegrateInstanceListener(this);
	}
	
	@Override
	public CoderDirectory getCoreServices(IResource coreServicesFolder) {
		return getCoreServices(coreServicesFolder.getFullPath().toString());
	}
	
	// A path that matches no known instance yields an empty "services" directory, and nothing is
	// cached for it.
	@Override
	public CoderDirectory getCoreServices(String path) {
		Optional<IntegrateInstance> instance = this.instanceStore.getInstanceByLocation(path);
		if (instance.isPresent()) {
			return getCoreServices(instance.get());
		}		
		return new CoderDirectory("services", "");
	}
	
	// The fetched tree is cached under the instance name, so later calls skip the HTTP request
	// until a clear or an instance change evicts it.
	@Override
	public CoderDirectory getCoreServices(IntegrateInstance instance) {
		// Check if we have the directory cached. If not, grab it from remote
		try {
			CoderDirectory servicesDir = this.coreServicesCache.get(instance.getName());
			if (servicesDir == null) {
				CoderHttpResponse<CoderDirectory> response = this.httpService.from(instance)
			            .get()
			            .url(u -> u.withCoderApi()
			                       .path("command").path("core").path("gloop").path("services"))
			            .execute(CoderDirectory.class);
				servicesDir = response.getContent();
				// The remote tree is renamed and given a workspace location, such as
				// "/dev/core/Services" for instance "dev", before its children are relocated
				// beneath it.
				servicesDir.setName("services");
				servicesDir.setLocation(String.format("/%s/core/Services", instance.getName()));
				
				// The root location has to be set first, since each child location is built from
				// its parent's.
				updateChildrenLocation(servicesDir);
				this.coreServicesCache.put(instance.getName(), servicesDir);
			}
			return servicesDir;
		} catch (IOException e) {
			logger.error("Failed to retrieve Core services for instance '" + instance.getName() + "'", e);
			// A failed fetch is not cached, so the next call tries the remote again.
			return new CoderDirectory("services", "");
		}
	}
	
	// Builds the groups of a directory from its "group" files, fetching each one separately on a
	// cache miss and dropping those that come back null.
	@Override
	public List<GloopServiceGroup> getGloopServiceGroups(CoderDirectory directory) {
		// A directory without files gives an empty list at once and leaves the cache untouched.
		if (!directory.getFiles().isEmpty()) {
			Collection<GloopServiceGroup> groups = getCachedServiceGroups(directory.getLocation());
			if (groups == null) {
				groups = new ArrayList<>();
				for (CoderFile file : directory.getFiles()) {
					if (file.getType().equals("group")) {
						GloopServiceGroup group = getGloopServiceGroup(file);
						if (group != null) {						
							groups.add(group);
						}
					}
				}
				// The cache is a set multimap, so groups that are equal collapse to one and their
				// order is not kept; an empty result stores no key, so the next call fetches
				// again.
				cacheServiceGroups(groups, directory.getLocation());
			}
			return ImmutableList.copyOf(groups);
		}
		return Collections.emptyList();
	}
	
	// Only ".groovy" files inside a known instance are looked up; any other file, an unknown
	// instance or an IOException gives an empty list.
	@Override
	public List<GloopServiceGroup> getGroovyServiceGroups(IFile file) {
		if ("groovy".equals(file.getFileExtension())) {
			Optional<IntegrateInstance> instance = this.instanceStore.getInstanceByLocation(file.getFullPath().toString());
			if (instance.isPresent()) {
				try {
					Collection<GloopServiceGroup> groups = getCachedServiceGroups(file.getFullPath().toString());
					if (groups == null) {					
						String packageName = CoderResourceUtil.getIntegratePackageName(file.getFullPath());
						// Drops the first two path segments, so "/dev/pkg/code/Foo.groovy" becomes
						// "code/Foo.groovy", which is the path sent after groovy/metadata for the
						// package.
						String relativePath = file.getFullPath().removeFirstSegments(2).toString();
						CoderHttpResponse<GetGroovyServiceGroupsResponse> response = this.httpService.from(instance.get())
				                .get()
				                .url(u -> u.withCoderApi()
				                           .path("command").path(packageName).paths("groovy", "metadata", relativePath))
				                .execute(GetGroovyServiceGroupsResponse.class);
						// A missing response or body gives an empty list that is not cached, so a
						// later call retries.
						if (response != null && response.getContent() != null) {
							groups = response.getContent().serviceGroupList;
							cacheServiceGroups(groups, file.getFullPath().toString());
						} else {
							groups = Collections.emptyList();
						}					
					}
					return ImmutableList.copyOf(groups);
				} catch (IOException e) {
					logger.error("Failed to retieve Groovy Service Groups from file " + file.getFullPath(), e);
				}
			}			
		}
		return Collections.emptyList();
	}
	
	// Fetches one group by its namespace under the core gloop services endpoint, without caching;
	// getGloopServiceGroups does the caching.
	@Override
	public GloopServiceGroup getGloopServiceGroup(CoderFile file) {
		Optional<IntegrateInstance> instance = this.instanceStore.getInstanceByLocation(file.getLocation());
		if (instance.isPresent()) {
			try {
				if (file.getType().equals("group")) {
					CoderHttpResponse<GloopServiceGroup> response = this.httpService.from(instance.get())
			                .get()
			                .url(u -> u.withCoderApi()
			                           .path("command").path("core").path("gloop").path("services").path(file.getNamespace()))
			                .execute(GloopServiceGroup.class);					
					return response.getContent();
				}
			} catch (IOException e) {
				logger.error("Failed to retieve Gloop Service Groups from file " + file.getLocation(), e);
			}			
		}		
		// Null covers an unknown instance, a file whose type is not "group" and a failed request.
		return null;
	}
	
	// Never cached and never null: an unknown instance, a non-Gloop file, a non-200 status or any
	// exception all give an empty GloopServiceDetails.
	@Override
	public GloopServiceDetails getGloopServiceDetails(IFile file) {
		Optional<IntegrateInstance> instance = this.instanceStore.getInstanceByLocation(file.getFullPath().toString());
		if (instance.isPresent()) {
			try {
				if (GloopCoreConstants.GLOOP_EXT.equals(file.getFileExtension())) {
					String packageName = CoderResourceUtil.getIntegratePackageName(file.getFullPath());
					String relativePath = file.getFullPath().removeFirstSegments(2).toString();
					CoderHttpResponse<String> response = this.httpService.from(instance.get())
			                .get()
			                .url(u -> u.withCoderApi()
			                        .path("command").path(packageName).paths("gloop", "metadata", relativePath))
			                .execute(String.class);
					// On an error status the body is logged as text, which is why the response is
					// read as a String rather than as a model.
					if (response.getStatus() != 200) {
						logger.error("Failed to retrieve Gloop Service details from file '" + file.getFullPath() + "', response:\n " + response.getContent());						
						return new GloopServiceDetails();
					}
					return GloopDevelopUtils.getGloopServiceDetails(response.getContent());
				}			
			} catch (Exception e) {
				logger.error("Failed to retrieve Gloop Service details from file " + file.getFullPath(), e);
			}			
		}
		return new GloopServiceDetails();
	}

	/**
	 * Gets {@link GloopServiceMetadata} from the cache, loading it from the file if absent.
	 */
	@Override
	public GloopServiceMetadata getGloopServiceMetadata(IFile file) {	
		// Nothing is cached when the file is missing or parsing throws, so the result is null and
		// the next call tries again.
		GloopServiceMetadata metadata = getCachedGloopServiceMetadata(file.getFullPath().toString());
		if (metadata == null) {
			try {
				// Refreshes the workspace view of the file first, so exists and getContents see
				// what is on disk now.
				file.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
				if (file.exists()) {
					AbstractGloopService gloopService = AbstractGloopService.unmarshall(file.getContents());
					// The service is named after the file's namespace rather than any name stored
					// in its content.
					gloopService.setName(CoderResourceUtil.getNamespace(file.getFullPath()));
					metadata = new GloopServiceMetadata(gloopService);
					metadata.setType("gloop");
					cacheGloopServiceMetadata(metadata, file.getFullPath().toString());
					
					return metadata;
				}
			} catch (Exception e) {
				logger.error(String.format("Failed to create metadata from gloop service file '%s'", file.getFullPath().toString()), e);		
			}
		}
		return metadata;
	}
	
	// Parses the Flux file as JSON into a plain map and builds metadata from it; null comes back
	// when the file is missing or parsing fails, and that result is not cached.
	@Override
	public FluxServiceMetadata getFluxServiceMetadata(IFile file) {
		FluxServiceMetadata metadata = getCachedFluxServiceMetadata(file.getFullPath().toString());
		if (metadata == null) {
			try {
				file.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
				if (file.exists()) {
					
					Map<?,?> map;
					try (InputStreamReader reader = new InputStreamReader(file.getContents())) {
						// The reader is closed before the map is used, so the file stream is
						// released even when deserializing throws.
						map = this.httpService.getDefaultDeserializer()
								.deserialize(CharStreams.toString(reader), Map.class, "/", 
						                "application/json");
					}
					
					metadata = new FluxServiceMetadata(CoderResourceUtil.getNamespace(file.getFullPath()));
					
					// A missing "input" or "output" key still gives an empty named model, so
					// callers always find both models set.
					if (map.containsKey("input")) {
						GloopModel inputModel = new GloopModel("input");
						// The result of GloopObjectUtils.from is cast to ArrayList; any other
						// shape throws, and the catch below turns that into a null result.
						ArrayList<GloopObject> children = (ArrayList<GloopObject>) GloopObjectUtils.from(map.get("input"));
						inputModel.addChildren(children);
						metadata.setInput(inputModel);
					} else {
						metadata.setInput(new GloopModel("input"));
					}
					
					if (map.containsKey("output")) {
						GloopModel outputModel = new GloopModel("output");
						ArrayList<GloopObject> children = (ArrayList<GloopObject>) GloopObjectUtils.from(map.get("output"));
						outputModel.addChildren(children);
						metadata.setOutput(outputModel);
					} else {
						metadata.setOutput(new GloopModel("output"));
					}
					
					// The comment is set only when present and must be a String, or the cast
					// throws.
					if (map.containsKey("comment")) {
						metadata.setComments((String)map.get("comment"));
					}
					
					metadata.setType("flux");
					
					cacheFluxServiceMetadata(metadata, file.getFullPath().toString());
					
					return metadata;
				}
			} catch (Exception e) {
				// Every failure here is logged and swallowed, leaving metadata null.
				logger.error(e.getMessage(), e);		
			}
		}
		return metadata;
	}
	
	// Collects the methods of every cached group of the instance, across all locations; groups
	// that were never fetched add nothing.
	@Override
	public List<GloopCodeServiceMetadata> getCodeMetadata(String integrateInstanceName) {
		Multimap<String, GloopServiceGroup> map = this.serviceGroupCache.get(integrateInstanceName);
		if (map == null) {
			return Collections.emptyList();
		}
		// Flat map the service groups to gloop code service metadata and return the result
		synchronized (map) {
			// Streaming a synchronized multimap's values view is not locked by the wrapper, so the
			// lock on the multimap is held for the whole stream.
			return map.values().stream().flatMap(group -> group.getMethods().stream()).collect(Collectors.toList());		
		}
	}
	
	// Filters the full code metadata by exact class name, so methods from classes outside the
	// fixed set are left out.
	@Override
	public List<GloopCodeServiceMetadata> getExtensionModuleCodeMetadata(String integrateInstanceName) {
		return getCodeMetadata(integrateInstanceName).stream().filter(m -> EXTENSION_MODULE_CLASSES.contains(m.getClassName())).collect(Collectors.toList());
	}
	
	@Override
	public List<GloopServiceMetadata> getGloopServiceMetadata(String integrateInstanceName) {
		Map<String, GloopServiceMetadata> map = this.gloopServiceMetadataCache.get(integrateInstanceName);
		if (map == null) {
			return Collections.emptyList();
		}		
		return ImmutableList.copyOf(map.values());
	}
	
	@Override
	public List<FluxServiceMetadata> getFluxServiceMetadata(String integrateInstanceName) {
		Map<String, FluxServiceMetadata> map = this.fluxServiceMetadataCache.get(integrateInstanceName);
		if (map == null) {
			return Collections.emptyList();
		}	
		return ImmutableList.copyOf(map.values());
	}
	
	// Looks only in the cache and never fetches, so a group is found only after its location has
	// been loaded.
	@Override
	public Optional<GloopServiceGroup> findServiceGroup(String location, String serviceGroupName) {
		Multimap<String, GloopServiceGroup> groupMap = this.serviceGroupCache.get(getInstanceName(location));
		if (groupMap == null || groupMap.isEmpty()) {
			return Optional.empty();
		}
		// Multimap.get never returns null and gives an empty view for an unknown key, so the
		// emptiness check does the real work.
		Collection<GloopServiceGroup> groups = groupMap.get(location);
		if (groups == null || groups.isEmpty()) {
			return Optional.empty();
		}
		// Groups come from a hash set, so when two share a name, which one is returned is not
		// fixed.
		synchronized (groupMap) {
			return groups.stream().filter(g -> g.getName().equals(serviceGroupName)).findFirst();
		}
	}
	
	@Override
	public Optional<GloopCodeServiceMetadata> findMethod(String location, String serviceGroupName, String methodName, List<String> parameters) {
		// Returning null inside map turns the result into Optional.empty; parameters match only
		// when the lists are equal in size, order and each type string.
		return findServiceGroup(location, serviceGroupName).map(group -> group.getMethods().stream().filter(m -> m.getMethodName().equals(methodName) && m.getParameters().equals(parameters)).findFirst().orElse(null));
	}

	// Drops all four caches of one instance; the next lookups fetch or parse again.
	@Override
	public void clearMetadata(String integrateInstanceName) {
		this.serviceGroupCache.remove(integrateInstanceName);
		this.coreServicesCache.remove(integrateInstanceName);
		this.gloopServiceMetadataCache.remove(integrateInstanceName);
		this.fluxServiceMetadataCache.remove(integrateInstanceName);
	}
	
	// Evicts only the cache that matches the file extension; other extensions change nothing.
	@Override
	public void clearMetadata(IFile file) {		
		String location = file.getFullPath().toString();
		String instanceName = getInstanceName(location);
		
		if ("groovy".equals(file.getFileExtension())) {
			Multimap<String, GloopServiceGroup> groups = this.serviceGroupCache.get(instanceName);
			if (groups != null) {
				// Removing through asMap drops every group stored for the location in one step.
				groups.asMap().remove(location);
			}			
		} else if (GloopCoreConstants.GLOOP_EXT.equals(file.getFileExtension())) {
			Map<String,GloopServiceMetadata> metadata = this.gloopServiceMetadataCache.get(instanceName);			
			if (metadata != null) {
				metadata.remove(location);
			}			
		} else if ("flux".equals(file.getFileExtension())) {
			Map<String,FluxServiceMetadata> metadata = this.fluxServiceMetadataCache.get(instanceName);
			if (metadata != null) {
				metadata.remove(location);
			}
		}
	}
	
	// Empties every cache for all instances.
	@Override
	public void clearMetadata() {
		this.coreServicesCache.clear();
		this.serviceGroupCache.clear();
		this.gloopServiceMetadataCache.clear();
		this.fluxServiceMetadataCache.clear();		
	}
	
	// ================== IntegrateInstanceListener Implementation ================
	public void handleChanges(IntegrateInstanceChangedEvent event) {			
		// Added instances are not in the list, since they have nothing cached yet; a modified
		// instance is cleared as if it had been removed, because its remote content may differ.
		for (IntegrateInstance instance : Iterables.concat(event.getRemoved(), 
				event.getModified(), 
				event.getDisconnected())) {
			this.coreServicesCache.remove(instance.getName());
			this.serviceGroupCache.remove(instance.getName());
			this.gloopServiceMetadataCache.remove(instance.getName());
			this.fluxServiceMetadataCache.remove(instance.getName());
			logger.info("Cleared caches for instance {}", instance.getName());
		}			
	}
	// ================= EventHandler Implementation =============================

	@Override
	public void handleEvent(Event event) {
		// The topic strings must match those in the component properties, or the event is
		// delivered but ignored.
		if (event.getTopic().equals("coder/filesystem")) {
			CoderIntegrateEvent<FileEvent> fileEvent = (CoderIntegrateEvent<FileEvent>) event.getProperty("data");
			for (final FileInfo fileInfo : fileEvent.getEvent().files()) {
				// The file path inside the instance is appended to "/" plus the instance name, as
				// in "/dev" plus "pkg/A.gloop" giving "/dev/pkg/A.gloop", which is the form the
				// cache keys use.
				String filePath = new Path("/" + fileEvent.getInstance().getName()).append(fileInfo.path().toString()).toString();
				// Only MODIFIED actions on ".gloop" and ".flux" files are handled here; other
				// actions and extensions leave the caches unchanged.
				if (fileEvent.getEvent().action() == FileEvent.Action.MODIFIED && filePath.endsWith(".gloop")) {
					removeGloopServiceMetadata(filePath);
					// The entry is evicted first so the reload parses the file again instead of
					// returning the stale metadata.
					CoderResourceUtil.findFile(filePath).ifPresent(gloopFile -> getGloopServiceMetadata(gloopFile));
					// postEvent is asynchronous, so listeners may run after the reload finishes
					// and then find the refreshed entry.
					this.eventBroker.postEvent(new Event(TOPIC_SERVICE_GROUP_CHANGED, Collections.singletonMap("servicePath", filePath)));											
				} else if (fileEvent.getEvent().action() == FileEvent.Action.MODIFIED && filePath.endsWith(".flux")) {
					removeFluxServiceMetadata(filePath);
					CoderResourceUtil.findFile(filePath).ifPresent(fluxFile -> getFluxServiceMetadata(fluxFile));
					this.eventBroker.postEvent(new Event(TOPIC_SERVICE_GROUP_CHANGED, Collections.singletonMap("servicePath", filePath)));				
				}
			}
		} else if (event.getTopic().equals("coder/integrate/compiled")) {			
			// A compilation event covers one file, and only Groovy files carry service groups.
			CoderIntegrateEvent<CompilationEvent> compilationEvent = (CoderIntegrateEvent<CompilationEvent>) event.getProperty("data");
			String filePath = new Path("/" + compilationEvent.getInstance().getName()).append(compilationEvent.getEvent().file().toString()).toString();
			if (filePath.endsWith(".groovy")) {			
				// cacheServiceGroups adds to what is stored, so the old groups must be removed
				// before the reload or stale ones would stay.
				removeServiceGroup(filePath);
				CoderResourceUtil.findFile(filePath).ifPresent(groovyFile -> getGroovyServiceGroups(groovyFile));
				this.eventBroker.postEvent(new Event(TOPIC_SERVICE_GROUP_CHANGED, Collections.singletonMap("servicePath", filePath)));								
			}
		}		
	}

	// Recursively sets each child's location to the parent's location plus "/" plus the child's
	// name; "/dev/core/Services" and child "io" give "/dev/core/Services/io".
	private void updateChildrenLocation(CoderDirectory directory) {
		for (CoderResource resource : directory.getChildren()) {
			resource.setLocation(directory.getLocation() + "/" + resource.getName());
			if (resource instanceof CoderDirectory) {
				updateChildrenLocation((CoderDirectory)resource);
			}
		}
	}
	
	// ================ Cache management ================= //
	
	private Collection<GloopServiceGroup> getCachedServiceGroups(String location) {
		Multimap<String, GloopServiceGroup> map = this.serviceGroupCache.get(getInstanceName(location));
		if (map == null) {
			return null;
		}
		// This uses asMap().get rather than Multimap.get because only the map view returns null
		// for an absent key. Callers rely on that null to tell "never fetched" apart from
		// "fetched". An immutable copy is returned, since the live view changes under other
		// threads; the callers' ImmutableList.copyOf then returns it as it is.
		synchronized (map) {
			Collection<GloopServiceGroup> groups = map.asMap().get(location);
			return groups == null ? null : ImmutableList.copyOf(groups);
		}
	}
	
	// Appends to the groups stored for the location instead of replacing them; callers that
	// refresh remove the location first.
	private void cacheServiceGroups(Collection<GloopServiceGroup> groups, String location) {
		String instanceName = getInstanceName(location);
		
		// The per-instance multimap is created atomically on first use and wrapped as
		// synchronized, which is why readers lock on it.
		Multimap<String, GloopServiceGroup> cachedGroups = this.serviceGroupCache.computeIfAbsent(instanceName,
				k -> Multimaps.synchronizedSetMultimap(HashMultimap.create()));
		// The view returned by get on a synchronized multimap is itself synchronized, so addAll
		// runs under the multimap's lock.
		cachedGroups.get(location).addAll(groups);
	}
	
	// Drops all groups stored for the location; an instance with no cache is left alone.
	private void removeServiceGroup(String location) {
		Multimap<String, GloopServiceGroup> map = this.serviceGroupCache.get(getInstanceName(location));
		if (map == null) {
			return;
		}
		map.asMap().remove(location);		
	}
	
	// Returns null both when the instance has no map yet and when the location is absent, which
	// callers read as a cache miss.
	private GloopServiceMetadata getCachedGloopServiceMetadata(String location) {
		Map<String, GloopServiceMetadata> map = this.gloopServiceMetadataCache.get(getInstanceName(location));
		if (map == null) {
			return null;
		}
		return map.get(location);
	}
	
	private FluxServiceMetadata getCachedFluxServiceMetadata(String location) {
		Map<String, FluxServiceMetadata> map = this.fluxServiceMetadataCache.get(getInstanceName(location));
		if (map == null) {
			return null;
		}
		return map.get(location);
	}
	
	// Creates the inner concurrent map on first use, so several files of one instance can be
	// cached from different threads; a later put for the same location replaces the earlier one.
	private void cacheGloopServiceMetadata(GloopServiceMetadata metadata, String location) {
		String instanceName = getInstanceName(location);		
		Map<String, GloopServiceMetadata> map = this.gloopServiceMetadataCache.computeIfAbsent(instanceName, k -> new ConcurrentHashMap<>());
		map.put(location, metadata);
	}
	
	private void cacheFluxServiceMetadata(FluxServiceMetadata metadata, String location) {
		String instanceName = getInstanceName(location);		
		Map<String, FluxServiceMetadata> map = this.fluxServiceMetadataCache.computeIfAbsent(instanceName, k -> new ConcurrentHashMap<>());
		map.put(location, metadata);
	}
	
	// Removes a single Gloop entry so the next getGloopServiceMetadata call parses the file again.
	private void removeGloopServiceMetadata(String location) {
		Map<String, GloopServiceMetadata> map = this.gloopServiceMetadataCache.get(getInstanceName(location));
		if (map == null) {
			return;
		}
		map.remove(location);
	}
	
	private void removeFluxServiceMetadata(String location) {
		Map<String, FluxServiceMetadata> map = this.fluxServiceMetadataCache.get(getInstanceName(location));
		if (map == null) {
			return;
		}
		map.remove(location);
	}
	
	// Every cache key is resolved through this one helper, so reads, writes and evictions agree on
	// which instance a location belongs to.
	private String getInstanceName(String location) {
		return CoderResourceUtil.getInstanceName(new Path(location));
	}
	
	// Deserialization target for the Groovy metadata response; the list starts empty rather than
	// null.
	public static class GetGroovyServiceGroupsResponse {
		public List<GloopServiceGroup> serviceGroupList = new ArrayList<>();
	}
	
}
