/*
 * Replacement of the Gloop runtime's GloopServiceDetails (what the instance reports of a deployed
 * .gloop service), written from the plug-in's calls. Read from JSON with Gson, as the plug-in reads
 * its own response bodies: {"name","kind","comments","input","output","urlPaths","httpMethods"}.
 */
package io.toro.gloop.develop.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.JsonAdapter;

import io.toro.gloop.object.property.GloopModel;

public class GloopServiceDetails {
	public String name;
	public String kind;
	public String comments;
	@JsonAdapter(GloopModelJson.class)
	public GloopModel input;
	@JsonAdapter(GloopModelJson.class)
	public GloopModel output;
	public List<String> urlPaths = new ArrayList<>();
	public List<String> httpMethods = new ArrayList<>();
}
