/*
 * Replacement of the Coder IDE's integrate plug-in's instance store (the IntegrateInstanceStore OSGi
 * service), written from the plug-in's calls. The instances are named by the system or framework
 * property io.toro.coder.integrate.instances = "inst=http://127.0.0.1:8080,other=http://host:9090",
 * read at each lookup; when it changes, listeners hear of the removed and modified instances.
 */
package io.toro.coder.integrate.internal;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.BundleContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceChangedEvent;
import io.toro.coder.integrate.api.IntegrateInstanceListener;
import io.toro.coder.integrate.api.IntegrateInstanceStore;

@Component(service = IntegrateInstanceStore.class)
public class PropertyIntegrateInstanceStore implements IntegrateInstanceStore {
	public static final String INSTANCES_PROPERTY = "io.toro.coder.integrate.instances";

	private final List<IntegrateInstanceListener> listeners = new CopyOnWriteArrayList<>();
	private BundleContext context;
	private String lastSpec;
	private Map<String, IntegrateInstance> instances = Collections.emptyMap();

	@Activate
	void activate(BundleContext context) {
		this.context = context;
	}

	@Override
	public Optional<IntegrateInstance> getInstanceByLocation(String location) {
		if (location == null) {
			return Optional.empty();
		}
		String trimmed = location.replace('\\', '/').replaceAll("^/+", "");
		int slash = trimmed.indexOf('/');
		String name = slash < 0 ? trimmed : trimmed.substring(0, slash);
		return Optional.ofNullable(currentInstances().get(name));
	}

	@Override
	public void addIntegrateInstanceListener(IntegrateInstanceListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeIntegrateInstanceListener(IntegrateInstanceListener listener) {
		listeners.remove(listener);
	}

	private Map<String, IntegrateInstance> currentInstances() {
		IntegrateInstanceChangedEvent event = null;
		Map<String, IntegrateInstance> result;
		synchronized (this) {
			String spec = System.getProperty(INSTANCES_PROPERTY);
			if (spec == null && context != null) {
				spec = context.getProperty(INSTANCES_PROPERTY);
			}
			spec = spec == null ? "" : spec.trim();
			if (!spec.equals(lastSpec)) {
				Map<String, IntegrateInstance> parsed = parse(spec);
				if (lastSpec != null) {
					event = diff(instances, parsed);
				}
				lastSpec = spec;
				instances = parsed;
			}
			result = instances;
		}
		if (event != null) {
			for (IntegrateInstanceListener listener : listeners) {
				listener.handleChanges(event);
			}
		}
		return result;
	}

	private static Map<String, IntegrateInstance> parse(String spec) {
		Map<String, IntegrateInstance> parsed = new LinkedHashMap<>();
		for (String entry : spec.split(",")) {
			int eq = entry.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String name = entry.substring(0, eq).trim();
			parsed.put(name, new IntegrateInstance(name, URI.create(entry.substring(eq + 1).trim())));
		}
		return Collections.unmodifiableMap(parsed);
	}

	private static IntegrateInstanceChangedEvent diff(Map<String, IntegrateInstance> before, Map<String, IntegrateInstance> after) {
		List<IntegrateInstance> removed = new ArrayList<>();
		List<IntegrateInstance> modified = new ArrayList<>();
		for (IntegrateInstance old : before.values()) {
			IntegrateInstance now = after.get(old.getName());
			if (now == null) {
				removed.add(old);
			} else if (!now.equals(old)) {
				modified.add(now);
			}
		}
		if (removed.isEmpty() && modified.isEmpty()) {
			return null;
		}
		return new IntegrateInstanceChangedEvent(removed, modified, List.of());
	}
}
