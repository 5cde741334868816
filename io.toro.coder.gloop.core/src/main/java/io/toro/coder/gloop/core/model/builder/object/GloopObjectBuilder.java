/*
 * Base of every property builder here. It holds one observable, loads its array items when the
 * builder is made, and exposes setters that write to the observable and return the builder as its
 * self type B. build returns that same observable, so subclasses and callers share it rather than
 * a copy.
 */
package io.toro.coder.gloop.core.model.builder.object;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;

public abstract class GloopObjectBuilder<
    T extends GloopObjectObservable<?>,
    B extends GloopObjectBuilder<T, B>
> {

    /**
     * The observable all setters write to; subclasses read it directly to set their own fields.
     */
    protected T object;

    public GloopObjectBuilder(T object){
        this.object = object;
        // Array items are loaded with an empty resolver as soon as the builder exists, before any
        // setter runs.
        GloopObservableFactory.loadArrayItems(CoderGloopResolver.empty(), false, object);
    }
    
    public B value(Object value){
        object.setValue(value);
        return (B) this;
    }

    /**
     * On a non-array observable only the first value is used and the rest are dropped, so
     * values(1, 2, 3) sets value 1. On an array each value is appended in order, and an empty call
     * changes nothing in either case.
     */
    public B values(Object... values){
        if(!object.isArray() && values.length != 0) {
            return value(values[0]);
        }
        for(Object value : values){
            object.addArrayItem(value);
        }
        return (B) this;
    }

    public B defaultValue(Object defaultValue){
        object.setDefaultValue(defaultValue);
        return (B) this;
    }

    /**
     * Only switches the array flag; call it before values so that values appends items instead of
     * setting a single value.
     */
    public B array(boolean array){
        object.setArray(array);
        return (B) this;
    }

    public B minSize(Integer minSize){
        object.setMinArraySize(minSize);
        return (B) this;
    }

    public B maxSize(Integer maxSize){
        object.setMaxArraySize(maxSize);
        return (B) this;
    }

    public B allowNull(boolean allowNull){
        object.setAllowNull(allowNull);
        return (B) this;
    }

    public B comments(String comments){
        object.setComments(comments);
        return (B) this;
    }

    /**
     * Sets the parent directly; GloopModelBuilder.properties sets it for each child as well.
     */
    public B parent(GloopModelObservable parent){
        object.setParent(parent);
        return (B) this;
    }

    public T build() {
        return object;
    }

}
