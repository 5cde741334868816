/*
 * Builds string properties: newString wraps a new GloopString in a GloopStringObservable made with
 * an empty resolver. Allowed values come from GloopChoicesBuilder, and this class adds minimum and
 * maximum length.
 */
package io.toro.coder.gloop.core.model.builder.object;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.GloopStringObservable;
import io.toro.gloop.object.property.GloopString;

public class GloopStringBuilder extends GloopChoicesBuilder<String, GloopString, GloopStringObservable, GloopStringBuilder> {

    public GloopStringBuilder(GloopStringObservable object) {
        super(object);
    }

    public static GloopStringBuilder newString(String name) {
        return new GloopStringBuilder(
            (GloopStringObservable) GloopObservableFactory.make(
                CoderGloopResolver.empty(),
                false,
                null,
                new GloopString(name)
            )
        );
    }

    /**
     * Takes an Integer, so null can be passed through to the observable.
     */
    public GloopStringBuilder minLength(Integer minLength){
        object.setMinLength(minLength);
        return this;
    }

    /**
     * Sets the maximum length; a maximum below the minimum is not checked here.
     */
    public GloopStringBuilder maxLength(Integer maxLength){
        object.setMaxLength(maxLength);
        return this;
    }
}
