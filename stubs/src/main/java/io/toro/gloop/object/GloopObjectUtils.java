/* Replacement of the Gloop runtime's GloopObjectUtils: reads properties from parsed JSON (the one place that knows the property format) and builds the exception model, written from the plug-in's calls. */
package io.toro.gloop.object;

import io.toro.gloop.object.property.GloopChar;
import io.toro.gloop.object.property.GloopChoicesObject;
import io.toro.gloop.object.property.GloopDate;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopNumber;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.object.property.GloopObjectObject;
import io.toro.gloop.object.property.GloopString;
import io.toro.gloop.object.property.XmlAttributable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class GloopObjectUtils {

	private GloopObjectUtils() {
	}

	// A parsed JSON list of property maps gives an ArrayList<GloopObject> (null gives an empty
	// list); a single map gives one GloopObject.
	@SuppressWarnings("rawtypes")
	public static Object from(Object json) {
		if (json instanceof Map) {
			return fromMap((Map<?, ?>) json, null);
		}
		ArrayList<GloopObject> objects = new ArrayList<>();
		if (json instanceof Collection) {
			for (Object item : (Collection<?>) json) {
				objects.add(fromMap((Map<?, ?>) item, null));
			}
		} else if (json != null) {
			throw new IllegalArgumentException("not a property list: " + json);
		}
		return objects;
	}

	// One property from its JSON map. Without a "type" key, defaultType is used, else "model" when
	// the map has "children" or "reference", else "string".
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static GloopObject<?> fromMap(Map<?, ?> map, String defaultType) {
		String type = (String) map.get("type");
		if (type == null) {
			type = defaultType != null ? defaultType
					: map.containsKey("children") || map.containsKey("reference") ? "model" : "string";
		}
		GloopObject object = GloopObjectRegistry.getRegisteredObjectByType(type);
		object.setName((String) map.get("name"));
		object.setArray(bool(map.get("array"), false));
		object.setComments((String) map.get("comments"));
		object.setRequired(bool(map.get("required"), false));
		object.setAllowNull(bool(map.get("allowNull"), true));
		object.setAlias((String) map.get("alias"));
		object.setNamespaceUri((String) map.get("namespaceUri"));
		object.setValidationExpression((String) map.get("validationExpression"));
		object.setOutputExpression((String) map.get("outputExpression"));
		object.setMinArraySize(integer(map.get("minArraySize")));
		object.setMaxArraySize(integer(map.get("maxArraySize")));
		if (object instanceof XmlAttributable) {
			((XmlAttributable) object).setXmlAttribute(bool(map.get("xmlAttribute"), false));
		}
		if (object instanceof GloopChoicesObject) {
			GloopChoicesObject choices = (GloopChoicesObject) object;
			choices.setChoices((List<?>) map.get("choices"));
			choices.setAllowOtherValues(bool(map.get("allowOtherValues"), true));
		}
		if (object instanceof GloopNumber) {
			GloopNumber number = (GloopNumber) object;
			number.setMin(map.get("min") == null ? null : number.convert(map.get("min")));
			number.setMax(map.get("max") == null ? null : number.convert(map.get("max")));
		} else if (object instanceof GloopChar) {
			GloopChar character = (GloopChar) object;
			character.setMin(map.get("min") == null ? null : character.convert(map.get("min")));
			character.setMax(map.get("max") == null ? null : character.convert(map.get("max")));
		} else if (object instanceof GloopString) {
			GloopString string = (GloopString) object;
			string.setInputType((String) map.get("inputType"));
			string.setMinLength(integer(map.get("minLength")));
			string.setMaxLength(integer(map.get("maxLength")));
		} else if (object instanceof GloopDate) {
			GloopDate date = (GloopDate) object;
			date.setDateFormats((List<String>) map.get("dateFormats"));
			date.setXmlType((String) map.get("xmlType"));
		} else if (object instanceof GloopObjectObject) {
			((GloopObjectObject) object).setObjectClassName((String) map.get("className"));
		} else if (object instanceof GloopModel) {
			GloopModel model = (GloopModel) object;
			model.setReference((String) map.get("reference"));
			model.setAllowExtraProperties(bool(map.get("allowExtraProperties"), false));
			model.setInputType((String) map.get("inputType"));
			model.addChildren((ArrayList<GloopObject>) from(map.get("children")));
		}
		object.setDefaultValue(map.get("defaultValue"));
		if (map.get("value") != null) {
			object.setValue(map.get("value"));
		}
		return object;
	}

	// The model that describes a caught exception, named "$gloopException", with string properties
	// "message" and "className" (and their values when an exception is given).
	public static GloopModel buildExceptionModel(Throwable exception, String name) {
		GloopModel model = new GloopModel(name == null ? "$gloopException" : name);
		GloopObject<?> message = GloopObjectRegistry.getRegisteredObjectByType("string");
		message.setName("message");
		message.setComments("The message of the exception");
		GloopObject<?> className = GloopObjectRegistry.getRegisteredObjectByType("string");
		className.setName("className");
		className.setComments("The class name of the exception");
		if (exception != null) {
			message.setValue(exception.getMessage());
			className.setValue(exception.getClass().getName());
		}
		model.addChild(message);
		model.addChild(className);
		return model;
	}

	private static boolean bool(Object value, boolean otherwise) {
		return value == null ? otherwise : value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
	}

	private static Integer integer(Object value) {
		if (value == null) {
			return null;
		}
		return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
	}
}
