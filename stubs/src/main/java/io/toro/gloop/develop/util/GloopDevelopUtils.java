/* Replacement of the Gloop runtime's GloopDevelopUtils, written from the plug-in's calls: reads the service details an instance answers. */
package io.toro.gloop.develop.util;

import com.google.gson.Gson;

import io.toro.gloop.develop.model.GloopServiceDetails;

public final class GloopDevelopUtils {
	private static final Gson GSON = new Gson();

	private GloopDevelopUtils() {
	}

	public static GloopServiceDetails getGloopServiceDetails(String json) {
		GloopServiceDetails details = json == null ? null : GSON.fromJson(json, GloopServiceDetails.class);
		return details == null ? new GloopServiceDetails() : details;
	}
}
