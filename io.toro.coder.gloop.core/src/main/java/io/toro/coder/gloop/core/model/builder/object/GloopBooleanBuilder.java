/*
 * Builds boolean properties: newBoolean wraps a new GloopBoolean of the given name in an
 * observable from GloopObservableFactory with an empty resolver, and every setter comes from
 * GloopObjectBuilder.
 */
package io.toro.coder.gloop.core.model.builder.object;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.gloop.object.property.GloopBoolean;

public class GloopBooleanBuilder extends GloopObjectBuilder<GloopObjectObservable<GloopBoolean>, GloopBooleanBuilder> {

    public GloopBooleanBuilder(GloopObjectObservable<GloopBoolean> object) {
        super(object);
    }

    /**
     * The factory result is cast to the raw GloopObjectObservable type and then handed to the
     * constructor, which also loads any array items.
     */
    public static GloopBooleanBuilder newBoolean(String name) {
        return new GloopBooleanBuilder(
            (GloopObjectObservable) GloopObservableFactory.make(
                CoderGloopResolver.empty(),
                false,
                null,
                new GloopBoolean(name)
            )
        );
    }

}
