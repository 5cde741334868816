/* Replacement of the Gloop runtime's AbstractGloopService (a service's signature and REST settings), written from the plug-in's calls. */
package io.toro.gloop.service;

import io.toro.gloop.object.property.GloopModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

public abstract class AbstractGloopService {

	private String name;
	private String comments;
	private GloopModel input = new GloopModel("input");
	private GloopModel output = new GloopModel("output");
	private List<String> methods = new ArrayList<>();
	private List<String> paths = new ArrayList<>();
	private String bodyParameter;
	private boolean validateInput;
	private boolean validateOutput;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public GloopModel getInput() {
		return input;
	}

	public void setInput(GloopModel input) {
		this.input = input == null ? new GloopModel("input") : input;
	}

	public GloopModel getOutput() {
		return output;
	}

	public void setOutput(GloopModel output) {
		this.output = output == null ? new GloopModel("output") : output;
	}

	/* HTTP method names as stored, e.g. "GET". */
	public List<String> getMethods() {
		return methods;
	}

	public List<String> getMethodsAsStrings() {
		return methods;
	}

	public void setMethods(List<String> methods) {
		this.methods = methods == null ? new ArrayList<>() : new ArrayList<>(methods);
	}

	public List<String> getPaths() {
		return paths;
	}

	public void setPaths(List<String> paths) {
		this.paths = paths == null ? new ArrayList<>() : new ArrayList<>(paths);
	}

	public String getBodyParameter() {
		return bodyParameter;
	}

	public void setBodyParameter(String bodyParameter) {
		this.bodyParameter = bodyParameter;
	}

	public boolean isValidateInput() {
		return validateInput;
	}

	public boolean getValidateInput() {
		return validateInput;
	}

	public void setValidateInput(boolean validateInput) {
		this.validateInput = validateInput;
	}

	public boolean isValidateOutput() {
		return validateOutput;
	}

	public boolean getValidateOutput() {
		return validateOutput;
	}

	public void setValidateOutput(boolean validateOutput) {
		this.validateOutput = validateOutput;
	}

	/*
	 * Reads a .gloop file: one top-level key naming the kind ("gloopService" is the one kind known
	 * here) whose object holds the service. The stream is closed.
	 */
	public static AbstractGloopService unmarshall(InputStream in) throws IOException {
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			Map<?, ?> file = new Gson().fromJson(reader, Map.class);
			if (file == null || file.isEmpty()) {
				throw new IOException("empty service file");
			}
			Map.Entry<?, ?> kind = file.entrySet().iterator().next();
			if (!"gloopService".equals(kind.getKey()) || !(kind.getValue() instanceof Map)) {
				throw new IOException("unsupported service kind: " + kind.getKey());
			}
			return GloopService.from((Map<?, ?>) kind.getValue());
		}
	}
}
