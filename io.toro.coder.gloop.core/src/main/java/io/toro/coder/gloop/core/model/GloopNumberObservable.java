/*
 * Wraps a numeric property of a given Number subtype, exposing its min and max bounds as
 * observable values with change events, along with its concrete number class. Other names go to
 * the choices layer for the allowed-value set.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopNumber;

public class GloopNumberObservable<N extends Number> extends GloopChoicesObservable<GloopNumber<N>, N> {

    public static final String P_MIN = "min";
    public static final String P_MAX = "max";

    public GloopNumberObservable(GloopObjectObservable<?> parent, GloopNumber<N> gloopNumber) {
        super(parent, gloopNumber);
    }

    public Class<N> getNumberType() {
        // Reports the wrapped property's Number subclass; setMin and setMax do not convert values
        // to it.
        return gloopObject.getTypeClass();
    }

    public N getMin() {
        return gloopObject.getMin();
    }

    public void setMin(N min) {
        N oldMin = gloopObject.getMin();
        gloopObject.setMin(min);
        firePropertyChange(P_MIN, oldMin, min);
    }

    public N getMax() {
        return gloopObject.getMax();
    }

    public void setMax(N max) {
        N oldMax = gloopObject.getMax();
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
            // The cast to N is unchecked, so a value of a different Number type, such as a Long
            // for an Integer property, is not caught here.
            setMin((N) value);
            return true;
        case P_MAX:
            setMax((N) value);
            return true;
        }
        return super.setPropertyValue(propertyName, value);
    }

}
