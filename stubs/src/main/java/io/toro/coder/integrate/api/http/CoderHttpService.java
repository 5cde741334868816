/*
 * Replacement of the Coder IDE's integrate plug-in's CoderHttpService (an OSGi service), written from
 * the plug-in's calls: a real HTTP client (java.net.http) for an instance's Coder API, which answers
 * under <instance url>/api/coder/, and a Gson deserializer for its JSON bodies. For example
 * from(instance).get().url(u -> u.withCoderApi().path("command").paths("core", "gloop")).execute(X.class).
 */
package io.toro.coder.integrate.api.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.function.Consumer;

import org.osgi.service.component.annotations.Component;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.toro.coder.integrate.api.IntegrateInstance;

@Component(service = CoderHttpService.class)
public class CoderHttpService {
	public static final String CODER_API_PATH = "api/coder";
	private static final Duration TIMEOUT = Duration.ofSeconds(30);

	private final Deserializer deserializer = new Deserializer(new Gson());
	private HttpClient client;

	public Target from(IntegrateInstance instance) {
		return new Target(instance.getUrl());
	}

	public Deserializer getDefaultDeserializer() {
		return deserializer;
	}

	private synchronized HttpClient client() {
		if (client == null) {
			client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
		}
		return client;
	}

	public class Target {
		private final URI base;

		Target(URI base) {
			this.base = base;
		}

		public Request get() {
			return new Request("GET", base);
		}
	}

	public class Request {
		private final String method;
		private final UrlBuilder url;

		Request(String method, URI base) {
			this.method = method;
			this.url = new UrlBuilder(base);
		}

		public Request url(Consumer<UrlBuilder> spec) {
			spec.accept(url);
			return this;
		}

		/* A String is the raw body whatever the status; other types need a 2xx status and a JSON body. */
		public <T> CoderHttpResponse<T> execute(Class<T> type) throws IOException {
			URI uri = url.toUri();
			HttpRequest request = HttpRequest.newBuilder(uri).method(method, HttpRequest.BodyPublishers.noBody())
					.header("Accept", "application/json").timeout(TIMEOUT).build();
			HttpResponse<String> response;
			try {
				response = client().send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException(method + " " + uri + " interrupted");
			}
			int status = response.statusCode();
			String body = response.body();
			if (type == String.class) {
				return new CoderHttpResponse<>(status, type.cast(body));
			}
			if (status / 100 != 2) {
				throw new IOException(method + " " + uri + " answered " + status + ": " + body);
			}
			if (body == null || body.isBlank()) {
				return new CoderHttpResponse<>(status, null);
			}
			try {
				String contentType = response.headers().firstValue("Content-Type").orElse("application/json");
				return new CoderHttpResponse<>(status, deserializer.deserialize(body, type, "/", contentType));
			} catch (JsonParseException | IllegalArgumentException e) {
				throw new IOException("Cannot read the answer of " + method + " " + uri + " as " + type.getName(), e);
			}
		}
	}

	public static class UrlBuilder {
		private final URI base;
		private final StringBuilder path = new StringBuilder();

		UrlBuilder(URI base) {
			this.base = base;
		}

		public UrlBuilder withCoderApi() {
			return path(CODER_API_PATH);
		}

		/* Appends one or more segments; a value holding '/' (a relative file path) adds each of its segments. */
		public UrlBuilder path(String value) {
			for (String segment : value.split("/")) {
				if (!segment.isEmpty()) {
					path.append('/').append(segment);
				}
			}
			return this;
		}

		public UrlBuilder paths(String... values) {
			for (String value : values) {
				path(value);
			}
			return this;
		}

		URI toUri() {
			try {
				String root = base.toString().replaceAll("/+$", "");
				return URI.create(root + new URI(null, null, path.toString(), null).toASCIIString());
			} catch (URISyntaxException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	public static class Deserializer {
		private final Gson gson;

		Deserializer(Gson gson) {
			this.gson = gson;
		}

		/* path "/" is the whole document, "/a/b" the member b of the member a; Map.class gives Gson's maps (numbers as Double). */
		public <T> T deserialize(String body, Class<T> type, String path, String contentType) {
			if (contentType != null && !contentType.toLowerCase(Locale.ROOT).contains("json")) {
				throw new IllegalArgumentException("Cannot deserialize content of type " + contentType);
			}
			JsonElement element = JsonParser.parseString(body);
			for (String member : path.split("/")) {
				if (member.isEmpty()) {
					continue;
				}
				if (!element.isJsonObject() || !element.getAsJsonObject().has(member)) {
					return null;
				}
				element = element.getAsJsonObject().get(member);
			}
			return gson.fromJson(element, type);
		}
	}
}
