/*
 * Exposes the lower and upper character bounds of a char property as observable values. Each
 * setter writes the bound to the wrapped property and fires a change event with the old and new
 * bound. Names other than min and max go to the choices layer, which handles the allowed-value set
 * and the other-values flag.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopChar;

public class GloopCharObservable extends GloopChoicesObservable<GloopChar, Character> {

    public static final String P_MIN = "min";
    public static final String P_MAX = "max";

    public GloopCharObservable(GloopObjectObservable<?> parent, GloopChar gloopChar) {
        super(parent, gloopChar);
    }

    public Character getMin() {
        return gloopObject.getMin();
    }

    public void setMin(Character min) {
        Character oldMin = gloopObject.getMin();
        gloopObject.setMin(min);
        firePropertyChange(P_MIN, oldMin, min);
    }

    public Character getMax() {
        return gloopObject.getMax();
    }

    public void setMax(Character max) {
        Character oldMax = gloopObject.getMax();
        gloopObject.setMax(max);
        firePropertyChange(P_MAX, oldMax, max);
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        switch (propertyName) {
        case P_MIN:
            return getMin();
        case P_MAX:
            return getMax();
        }
        return super.getPropertyValue(propertyName);
    }

    @Override
    public boolean setPropertyValue(String propertyName, Object value) {
        switch (propertyName) {
        case P_MIN:
            // A null value passes the cast, but a value of any other non-Character type throws
            // ClassCastException.
            setMin((Character) value);
            return true;
        case P_MAX:
            setMax((Character) value);
            return true;
        }
        return super.setPropertyValue(propertyName, value);
    }

}
