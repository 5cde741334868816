/* Replacement of the Gloop runtime's GloopObjectRegistry (makes an empty property from its type name), written from the plug-in's calls. */
package io.toro.gloop.object;

import io.toro.gloop.object.property.GloopBigDecimal;
import io.toro.gloop.object.property.GloopBigInteger;
import io.toro.gloop.object.property.GloopBoolean;
import io.toro.gloop.object.property.GloopByte;
import io.toro.gloop.object.property.GloopByteArray;
import io.toro.gloop.object.property.GloopChar;
import io.toro.gloop.object.property.GloopDate;
import io.toro.gloop.object.property.GloopDouble;
import io.toro.gloop.object.property.GloopFloat;
import io.toro.gloop.object.property.GloopInteger;
import io.toro.gloop.object.property.GloopLong;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.object.property.GloopObjectObject;
import io.toro.gloop.object.property.GloopShort;
import io.toro.gloop.object.property.GloopString;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class GloopObjectRegistry {

	private static final Map<String, Function<String, GloopObject<?>>> TYPES = new HashMap<>();

	static {
		TYPES.put("bigDecimal", GloopBigDecimal::new);
		TYPES.put("bigInteger", GloopBigInteger::new);
		TYPES.put("boolean", GloopBoolean::new);
		TYPES.put("byte", GloopByte::new);
		TYPES.put("byte[]", GloopByteArray::new);
		TYPES.put("character", GloopChar::new);
		TYPES.put("date", GloopDate::new);
		TYPES.put("double", GloopDouble::new);
		TYPES.put("float", GloopFloat::new);
		TYPES.put("integer", GloopInteger::new);
		TYPES.put("int", GloopInteger::new);
		TYPES.put("long", GloopLong::new);
		TYPES.put("model", GloopModel::new);
		TYPES.put("object", GloopObjectObject::new);
		TYPES.put("short", GloopShort::new);
		TYPES.put("string", GloopString::new);
	}

	private GloopObjectRegistry() {
	}

	// A new property of the type, without a name; an unknown type name fails.
	public static GloopObject<?> getRegisteredObjectByType(String type) {
		Function<String, GloopObject<?>> maker = TYPES.get(type);
		if (maker == null) {
			throw new IllegalArgumentException("Unknown Gloop object type '" + type + "'");
		}
		return maker.apply(null);
	}
}
