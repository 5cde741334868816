/*
 * Builds byte-array properties: newByteArray wraps a new GloopByteArray of the given name in an
 * observable made with an empty resolver, and all configuration methods are inherited from
 * GloopObjectBuilder.
 */
package io.toro.coder.gloop.core.model.builder.object;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.gloop.object.property.GloopByteArray;

public class GloopByteArrayBuilder extends GloopObjectBuilder<GloopObjectObservable<GloopByteArray>, GloopByteArrayBuilder> {

    public GloopByteArrayBuilder(GloopObjectObservable<GloopByteArray> object) {
        super(object);
    }

    /**
     * Same factory call as the other property builders, with only the wrapped gloop type changed;
     * the result is cast to the raw observable type.
     */
    public static GloopByteArrayBuilder newByteArray(String name) {
        return new GloopByteArrayBuilder(
            (GloopObjectObservable) GloopObservableFactory.make(
                CoderGloopResolver.empty(),
                false,
                null,
                new GloopByteArray(name)
            )
        );
    }
}
