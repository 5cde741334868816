/*
 * Represents one element of an array property, holding the element value and a reference to its
 * owning object. Its name is borrowed from the parent, and its position is found by searching the
 * parent's item list. When the value is itself an observable object, the item observes it.
 * setValue moves that observation to the new value before writing it into the parent's slot and
 * firing a value event.
 */
package io.toro.coder.gloop.core.model;

public class GloopArrayItem extends GloopPropertyObservable {

    public static final String P_NAME = "name";
    public static final String P_VALUE = "value";

    private GloopObjectObservable<?> parent;

    private Object value;

    public GloopArrayItem(GloopObjectObservable<?> parent, Object value) {
        this.parent = parent;
        this.value = value;
        // Observation of a nested observable value starts here, and setValue releases it when the
        // value is replaced.
        if (this.value instanceof GloopObjectObservable) {
            observeModel((GloopObjectObservable<?>) this.value);
        }
    }

    @Override
    public GloopObjectObservable<?> getParent() {
        return parent;
    }

    @Override
    public void setParent(GloopObjectObservable<?> parent) {
        this.parent = parent;
    }

    @Override
    public String getName() {
        if (parent != null) {
            return parent.getName();
        }
        return "";
    }

    @Override
    public void setName(String name) {
        // never do anything
    }

    /**
     * Fires a name event on behalf of the item, whose name always mirrors the parent's and cannot
     * be set directly.
     */
    void nameChanged(String oldName, String newName) {
        firePropertyChange(P_NAME, oldName, newName);
    }

    @Override
    public Object getValue() {
        // Nested observables are unwrapped to their underlying gloop object, while getRawValue
        // returns the wrapper itself.
        if (value instanceof GloopObjectObservable<?>) {
            return ((GloopObjectObservable<?>) value).getGloopObject();
        }
        return value;
    }

    public Object getRawValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        if (parent == null) {
            return;
        }
        // Lookup is by position in the parent's list. Only a found item swaps the observed value,
        // updates the parent's slot, stores the new value and fires an event.
        int index = parent.getArrayItems().indexOf(this);
        if (index != -1) {
            if (this.value instanceof GloopObjectObservable) {
                unobserveModel((GloopObjectObservable<?>) this.value);
            }
            if (value instanceof GloopObjectObservable) {
                observeModel((GloopObjectObservable<?>) value);
            }
            parent.setArrayValue(value, index);
            Object oldValue = this.value;
            this.value = value;
            firePropertyChange(P_VALUE, oldValue, value);
        }
    }

    /**
     * @return index of this item within parent's list or -1 if not found
     */
    public int getIndex() {
        // The search uses equals on the parent's item list, so an item with no parent, or one no
        // longer in that list, reports -1.
        return parent == null ? -1 : parent.getArrayItems().indexOf(this);
    }

    @Override
    protected String getPathName() {
        // Example: an item at position 2 in an array named "tags" yields "tags[2]", and an item
        // with no parent yields "[-1]".
        return getName() + "[" + getIndex() + "]";
    }

    @Override
    public String toString() {
        return "GloopArrayItem [value=" + value + "]";
    }

}
