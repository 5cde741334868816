/*
 * Builds properties that hold an arbitrary object: newObject wraps a new GloopObjectObject of the
 * given name in an observable made with an empty resolver, and className records which class the
 * value is expected to be.
 */
package io.toro.coder.gloop.core.model.builder.object;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObjectObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.gloop.object.property.GloopObjectObject;

public class GloopObjectObjectBuilder extends GloopObjectBuilder<GloopObjectObjectObservable, GloopObjectObjectBuilder> {

    public GloopObjectObjectBuilder(GloopObjectObjectObservable object) {
        super(object);
    }

    public static GloopObjectObjectBuilder newObject(String name) {
        return new GloopObjectObjectBuilder(
            (GloopObjectObjectObservable) GloopObservableFactory.make(
                CoderGloopResolver.empty(),
                false,
                null,
                new GloopObjectObject(name)
            )
        );
    }

    /**
     * The class name is stored as a plain string; no class is loaded or checked here.
     */
    public GloopObjectObjectBuilder className(String className) {
        object.setObjectClassName(className);
        return this;
    }
}
