/*
 * Serves as the base for properties that carry a set of allowed values and a flag permitting
 * values outside that set. Both are read from and written to the wrapped object, with a change
 * event after each write. Subclasses add their own names to getPropertyValue and setPropertyValue
 * and fall back to these.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopChoicesObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GloopChoicesObservable<T extends GloopChoicesObject<R>, R> extends GloopObjectObservable<T> {

    public static final String P_CHOICES = "choices";
    public static final String P_ALLOW_OTHER_VALUES = "allowOtherValues";

    public GloopChoicesObservable(GloopObjectObservable<?> parent, T gloopObject) {
        super(parent, gloopObject);
    }

    public Set<R> getChoices() {
        return gloopObject.getChoices();
    }

    public void setChoices(Collection<R> choices) {
        // The old choices are copied into a new list, so the event's old value stays fixed
        // whatever the wrapped object later does with its set.
        List<R> oldChoices = new ArrayList<>(gloopObject.getChoices());
        gloopObject.setChoices(new LinkedList<>(choices));
        // The new value in the event is read back from the wrapped object rather than taken from
        // the argument, so listeners see the set as stored.
        firePropertyChange(P_CHOICES, oldChoices, gloopObject.getChoices());
    }

    public boolean isAllowOtherValues() {
        return gloopObject.isAllowOtherValues();
    }

    public void setAllowOtherValues(boolean allowOtherValues) {
        boolean oldAllowOtherValues = gloopObject.getAllowOtherValues();
        gloopObject.setAllowOtherValues(allowOtherValues);
        firePropertyChange(P_ALLOW_OTHER_VALUES, oldAllowOtherValues, allowOtherValues);
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        switch (propertyName) {
        case P_CHOICES:
            return getChoices();
        case P_ALLOW_OTHER_VALUES:
            return isAllowOtherValues();
        }
        return super.getPropertyValue(propertyName);
    }

    @Override
    public boolean setPropertyValue(String propertyName, Object value) {
        switch (propertyName) {
        case P_CHOICES:
            // The cast is unchecked, so element types are not verified here.
            setChoices((Collection<R>) value);
            return true;
        case P_ALLOW_OTHER_VALUES:
            setAllowOtherValues((Boolean) value);
            return true;
        }
        return super.setPropertyValue(propertyName, value);
    }

}
