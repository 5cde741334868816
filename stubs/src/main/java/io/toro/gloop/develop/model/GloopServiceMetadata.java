/* Replacement of the Gloop runtime's GloopServiceMetadata (what an invoke needs of a service: name, comments, input and output models, kind), written from the plug-in's calls. */
package io.toro.gloop.develop.model;

import com.google.gson.annotations.JsonAdapter;

import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.service.AbstractGloopService;

public class GloopServiceMetadata {
	private String name;
	private String comments;
	@JsonAdapter(GloopModelJson.class)
	private GloopModel input;
	@JsonAdapter(GloopModelJson.class)
	private GloopModel output;
	private String type;

	public GloopServiceMetadata() {
	}

	public GloopServiceMetadata(AbstractGloopService service) {
		this.name = service.getName();
		this.comments = service.getComments();
		this.input = service.getInput();
		this.output = service.getOutput();
	}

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
		this.input = input;
	}

	public GloopModel getOutput() {
		return output;
	}

	public void setOutput(GloopModel output) {
		this.output = output;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return type + ":" + name;
	}
}
