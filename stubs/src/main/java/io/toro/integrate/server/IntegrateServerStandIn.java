/*
 * Stand-in for the Integrate instance server, the host program's other end: a small loopback HTTP
 * server that answers the Coder API requests of the plug-in's metadata cache from folders, computing
 * each answer (listings, Groovy methods through Groovy's parser, service details from .gloop files).
 * instanceFolder is the instance project's folder (<package>/code/...); coreServicesFolder holds the
 * core services (e.g. io/toro/integrate/StringMethods.groovy). Under /api/coder/ it answers GET
 *   command/core/gloop/services                 the core folder as a CoderDirectory
 *   command/core/gloop/services/<namespace>     the service group of that core Groovy class
 *   command/<package>/groovy/metadata/<path>    {"serviceGroupList": [groups of the classes in the file]}
 *   command/<package>/gloop/metadata/<path>     the service details of the .gloop file
 * Start: new IntegrateServerStandIn(instanceFolder, coreServicesFolder).start(0) gives the bound port.
 */
package io.toro.integrate.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.toro.coder.filesystem.api.CoderDirectory;
import io.toro.coder.filesystem.api.CoderFile;
import io.toro.coder.integrate.api.http.CoderHttpService;

public class IntegrateServerStandIn {
	private static final Gson GSON = new Gson();

	private final Path instanceFolder;
	private final Path coreServicesFolder;
	private HttpServer server;

	public IntegrateServerStandIn(Path instanceFolder, Path coreServicesFolder) {
		this.instanceFolder = instanceFolder.toAbsolutePath().normalize();
		this.coreServicesFolder = coreServicesFolder == null ? null : coreServicesFolder.toAbsolutePath().normalize();
	}

	/* Listens on 127.0.0.1 at port (0 = a free port) and returns the bound port. */
	public synchronized int start(int port) throws IOException {
		if (server != null) {
			throw new IllegalStateException("already started on port " + getPort());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/" + CoderHttpService.CODER_API_PATH + "/", this::handle);
		server.start();
		return getPort();
	}

	public synchronized int getPort() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	/* The URL to name this instance by: "http://127.0.0.1:<port>". */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			if (!exchange.getRequestMethod().equals("GET")) {
				send(exchange, 405, error("only GET is answered"));
				return;
			}
			String path = exchange.getRequestURI().getPath().substring(CoderHttpService.CODER_API_PATH.length() + 2);
			List<String> segments = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).collect(Collectors.toList());
			try {
				JsonElement answer = answer(segments);
				send(exchange, answer == null ? 404 : 200, answer == null ? error("nothing at " + path) : answer);
			} catch (IllegalArgumentException e) {
				send(exchange, 400, error(e.getMessage()));
			} catch (RuntimeException | IOException e) {
				send(exchange, 500, error(e.toString()));
			}
		}
	}

	private JsonElement answer(List<String> segments) throws IOException {
		if (segments.size() < 4 || !segments.get(0).equals("command")) {
			return null;
		}
		String rest = String.join("/", segments.subList(4, segments.size()));
		if (segments.subList(1, 4).equals(List.of("core", "gloop", "services"))) {
			return segments.size() == 4 ? coreServices() : segments.size() == 5 ? coreServiceGroup(segments.get(4)) : null;
		}
		if (segments.size() < 5) {
			return null;
		}
		Path file = inside(instanceFolder.resolve(segments.get(1)), rest);
		if (!Files.isRegularFile(file)) {
			return null;
		}
		if (segments.subList(2, 4).equals(List.of("groovy", "metadata"))) {
			JsonArray groups = new JsonArray();
			new GroovyServiceReader(file, segments.get(1) + "/" + rest).readGroups().forEach(groups::add);
			JsonObject response = new JsonObject();
			response.add("serviceGroupList", groups);
			return response;
		}
		if (segments.subList(2, 4).equals(List.of("gloop", "metadata"))) {
			return serviceDetails(file, rest);
		}
		return null;
	}

	private JsonElement coreServices() throws IOException {
		CoderDirectory services = new CoderDirectory("services", "");
		if (coreServicesFolder != null && Files.isDirectory(coreServicesFolder)) {
			list(coreServicesFolder, services);
		}
		return GSON.toJsonTree(services);
	}

	private void list(Path folder, CoderDirectory directory) throws IOException {
		List<Path> entries;
		try (Stream<Path> stream = Files.list(folder)) {
			entries = stream.filter(p -> !p.getFileName().toString().startsWith(".")).sorted(Comparator.comparing(Path::toString))
					.collect(Collectors.toList());
		}
		for (Path entry : entries) {
			String name = entry.getFileName().toString();
			String location = coreServicesFolder.relativize(entry).toString().replace('\\', '/');
			if (Files.isDirectory(entry)) {
				CoderDirectory child = new CoderDirectory(name, location);
				list(entry, child);
				directory.getDirectories().add(child);
			} else {
				int dot = name.lastIndexOf('.');
				String extension = dot < 0 ? "" : name.substring(dot + 1);
				String namespace = (dot < 0 ? location : location.substring(0, location.length() - extension.length() - 1)).replace('/', '.');
				String type = extension.equals("groovy") ? "group" : extension.isEmpty() ? "file" : extension;
				directory.getFiles().add(new CoderFile(name, location, namespace, type));
			}
		}
	}

	/* The group of the class the namespace names (the class named after the file, else the file's first). */
	private JsonElement coreServiceGroup(String namespace) throws IOException {
		if (coreServicesFolder == null) {
			return null;
		}
		Path file = inside(coreServicesFolder, namespace.replace('.', '/') + ".groovy");
		if (!Files.isRegularFile(file)) {
			return null;
		}
		String simpleName = namespace.substring(namespace.lastIndexOf('.') + 1);
		List<JsonObject> groups = new GroovyServiceReader(file, coreServicesFolder.relativize(file).toString().replace('\\', '/'))
				.readGroups();
		return groups.stream().filter(g -> g.get("name").getAsString().equals(simpleName)).findFirst()
				.orElse(groups.isEmpty() ? null : groups.get(0));
	}

	/* From {"<kind>": {"input": [..], "output": [..], "comments", "urlPaths", "httpMethods", ..}}. */
	private JsonElement serviceDetails(Path file, String rest) throws IOException {
		JsonObject root;
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			root = JsonParser.parseReader(reader).getAsJsonObject();
		}
		if (root.size() == 0) {
			throw new IllegalArgumentException("empty service file " + rest);
		}
		Map.Entry<String, JsonElement> first = root.entrySet().iterator().next();
		JsonObject service = first.getValue().getAsJsonObject();
		JsonObject details = new JsonObject();
		details.addProperty("name", rest.replaceFirst("^code/", "").replaceFirst("\\.[^./]*$", "").replace('/', '.'));
		details.addProperty("kind", first.getKey());
		details.add("comments", service.get("comments"));
		details.add("input", GroovyServiceReader.model("input", array(service, "input")));
		details.add("output", GroovyServiceReader.model("output", array(service, "output")));
		details.add("urlPaths", array(service, "urlPaths"));
		details.add("httpMethods", array(service, "httpMethods"));
		return details;
	}

	private static JsonArray array(JsonObject object, String member) {
		JsonElement value = object.get(member);
		return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
	}

	private static Path inside(Path root, String relative) {
		Path resolved = root.resolve(relative).normalize();
		if (!resolved.startsWith(root)) {
			throw new IllegalArgumentException("outside the instance: " + relative);
		}
		return resolved;
	}

	private static JsonObject error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("error", message);
		return error;
	}

	private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
		byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
