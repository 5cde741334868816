/* Part of the replacement of the Gloop runtime's development metadata, written from the plug-in's calls: reads a model sent as JSON, a property of type "model" with its "children", through GloopObjectUtils. */
package io.toro.gloop.develop.model;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.toro.gloop.object.GloopObjectUtils;
import io.toro.gloop.object.property.GloopModel;

final class GloopModelJson implements JsonDeserializer<GloopModel> {
	private static final Gson GSON = new Gson();

	@Override
	public GloopModel deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		Object property = GloopObjectUtils.from(GSON.fromJson(json, Object.class));
		if (!(property instanceof GloopModel)) {
			throw new JsonParseException("Not a model: " + json);
		}
		return (GloopModel) property;
	}
}
