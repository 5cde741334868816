/*
 * Shared base for builders of properties that hold a set of allowed values, used by the string and
 * number builders. The self type B lets each chained call return the concrete subclass so calls
 * from this class and its subclasses can be mixed in one chain.
 */
package io.toro.coder.gloop.core.model.builder.object;

import io.toro.coder.gloop.core.model.GloopChoicesObservable;
import io.toro.gloop.object.property.GloopChoicesObject;

import java.util.Arrays;
import java.util.Collection;

public abstract class GloopChoicesBuilder<
    R,
    O extends GloopChoicesObject<R>,
    T extends GloopChoicesObservable<O, R>,
    B extends GloopChoicesBuilder<R, O,T, B>
> extends GloopObjectBuilder<T, B> {

    public GloopChoicesBuilder(T object) {
        super(object);
    }

    /**
     * Sets on the observable whether values outside the choices are allowed.
     */
    public B allowOtherValues(boolean allowOtherValues){
        object.setAllowOtherValues(allowOtherValues);
        return (B) this;
    }

    /**
     * Replaces the choices with the given collection rather than adding to them.
     */
    public B choices(Collection<R> choices) {
        object.setChoices(choices);
        return (B) this;
    }

    /**
     * Wraps the arguments with Arrays.asList, a fixed-size list backed by the array, and replaces
     * any earlier choices.
     */
    public B choices(R... choices) {
        object.setChoices(Arrays.asList(choices));
        return (B) this;
    }
}
