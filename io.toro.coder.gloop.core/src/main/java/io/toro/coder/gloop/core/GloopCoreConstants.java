/*
 * Holds the lookup tables and fixed strings shared by the Gloop core plugin. These are maps from
 * property classes, type names and step keys to display labels, plus the reserved $gloop variable
 * names, the plugin and builder identifiers, the accepted media types and the file extensions.
 * Each of the three label getters reads one map and falls back to "Unknown" for a key the map
 * lacks, so callers never get null from them. The builder identifier here is the name the creation
 * participant writes into project build specs.
 */
package io.toro.coder.gloop.core;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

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
import io.toro.gloop.object.property.GloopObjectObject;
import io.toro.gloop.object.property.GloopShort;
import io.toro.gloop.object.property.GloopString;

import java.util.Map;
import java.util.Set;

public interface GloopCoreConstants {

    /**
     * Lookup uses the exact class object as the key. A subclass of one of these property types is
     * not found and gets "Unknown" from getObjectClassLabel.
     */
    static final Map<Class<?>, String> GLOOP_OBJ_CLASS_TO_LABEL = new ImmutableMap.Builder<Class<?>, String>()
            .put(GloopBigDecimal.class, "Big Decimal")
            .put(GloopBigInteger.class, "Big Integer")
            .put(GloopBoolean.class, "Boolean")
            .put(GloopByte.class, "Byte")
            .put(GloopByteArray.class, "Byte Array")
            .put(GloopChar.class, "Character")
            .put(GloopDate.class, "Date")
            .put(GloopDouble.class, "Double")
            .put(GloopFloat.class, "Float")
            .put(GloopInteger.class, "Integer")
            .put(GloopLong.class, "Long")
            .put(GloopModel.class, "Model")
            .put(GloopObjectObject.class, "Object")
            .put(GloopShort.class, "Short")
            .put(GloopString.class, "String")
            .build();

    /**
     * Keys are case-sensitive type names. Both "integer" and "int" give "Integer", so this map has
     * sixteen keys against fifteen distinct labels. Guava's builder rejects a repeated key when
     * build() runs, so an alias has to be a new key, not a second put of an existing one.
     */
    static final Map<String, String> GLOOP_OBJ_TYPE_TO_LABEL = new ImmutableMap.Builder<String, String>()
            .put("bigDecimal", "Big Decimal")
            .put("bigInteger", "Big Integer")
            .put("boolean", "Boolean")
            .put("byte", "Byte")
            .put("byte[]", "Byte Array")
            .put("character", "Character")
            .put("date", "Date")
            .put("double", "Double")
            .put("float", "Float")
            .put("integer", "Integer")
            .put("int", "Integer")
            .put("long", "Long")
            .put("model", "Model")
            .put("object", "Object")
            .put("short", "Short")
            .put("string", "String")
            .build();

    /**
     * Read only through getStepTypeLabel. A key missing here, for example "catch", yields
     * "Unknown" rather than an error.
     */
    static final Map<String, String> STEP_TYPE_LABEL = new ImmutableMap.Builder<String, String>()
            .put("map", "Map")
            .put("fork", "Fork")
            .put("block", "Block")
            .put("blockStepC", "Block Child")
            .put("iterate", "Iterate")
            .put("while", "While")
            .put("random", "Random")
            .put("concurrent", "Concurrent")
            .put("gloovy", "Gloovy")
            .put("break", "Break")
            .put("invokeCode", "Invoke Code")
            .put("invokeGloop", "Invoke Gloop")
            .put("invokeFlux", "Invoke Flux")
            .put("mapline", "Map Line")
            .put("set", "Set Step")
            .build();

    /**
     * Example: GloopString.class gives "String", while java.lang.String.class is not a key and
     * gives "Unknown".
     */
    public static String getObjectClassLabel(Class<?> type) {
        String label = GLOOP_OBJ_CLASS_TO_LABEL.get(type);

        if (label != null) {
            return label;
        } else {
            return "Unknown";
        }
    }

    /**
     * Example: "int" and "integer" both give "Integer", but "Int" gives "Unknown" because the
     * match is exact.
     */
    public static String getObjectTypeLabel(String type) {
        String label = GLOOP_OBJ_TYPE_TO_LABEL.get(type);

        if (label != null) {
            return label;
        } else {
            return "Unknown";
        }
    }

    /**
     * Example: "invokeGloop" gives "Invoke Gloop"; any step key not listed in STEP_TYPE_LABEL
     * gives "Unknown".
     */
    public static String getStepTypeLabel(String type) {
        String label = STEP_TYPE_LABEL.get(type);

        if (label != null) {
            return label;
        } else {
            return "Unknown";
        }
    }

    /**
     * Holds the same nine names as the single constants below, so adding or renaming a reserved
     * name means changing both places.
     */
    static final Set<String> GLOOP_KEYWORDS = ImmutableSet.of(
            "$gloopParent",
            "$gloopIterate",
            "$gloopWhile",
            "$gloopService",
            "$gloopAll",
            "$gloopIndex",
            "$gloopCount",
            "$gloopException",
            "$gloopOutput"
    );

    static final String GLOOP_INDEX = "$gloopIndex";

    static final String GLOOP_COUNT = "$gloopCount";

    static final String GLOOP_ITERATE = "$gloopIterate";

    static final String GLOOP_WHILE = "$gloopWhile";

    static final String GLOOP_PARENT = "$gloopParent";

    static final String GLOOP_SERVICE = "$gloopService";

    static final String GLOOP_ALL = "$gloopAll";

    static final String GLOOP_EXCEPTION = "$gloopException";

    static final String GLOOP_OUTPUT = "$gloopOutput";

    /**
     * Used as the plugin id when the creation participant reports a CoreException to the status
     * manager.
     */
    static final String ID_PLUGIN = "io.toro.coder.gloop.core";

    /**
     * The creation participant writes this name into a project's build spec, and its update method
     * searches for it so the builder is not added twice.
     */
    static final String ID_GLOOP_PROJECT_BUILDER = "io.toro.coder.gloop.core.GloopProjectBuilder";

    /**
     * Entries are full header values, and the plain-text one includes its charset parameter, so a
     * membership check must use that exact string.
     */
    static final Set<String> MEDIA_TYPES = ImmutableSet.of(
            "application/json",
            "application/xml",
            "application/x-www-form-urlencoded",
            "multipart/form-data",
            "text/plain; charset=utf-8",
            "text/html",
            "application/pdf",
            "image/png"
    );

    /**
     * The extension has no leading dot.
     */
    static final String GLOOP_EXT = "gloop";

    /**
     * Like GLOOP_EXT, this has no leading dot, which matches what IFile.getFileExtension returns.
     */
    static final String MODEL_EXT = "model";

    static final String FFD_EXT = "ffd";

    static final String API_EXT = "api";

}
