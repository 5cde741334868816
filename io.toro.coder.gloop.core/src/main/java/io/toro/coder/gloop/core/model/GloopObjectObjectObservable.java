/*
 * Wraps a property that holds an arbitrary Java object, exposing the object's class name as an
 * observable value and reporting its type class as Object. Property access by name adds only the
 * class name before deferring to the parent.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopObjectObject;

public class GloopObjectObjectObservable extends GloopObjectObservable<GloopObjectObject> {

    public static final String P_OBJ_CLASS_NAME = "objectClassName";

    public GloopObjectObjectObservable(GloopObjectObservable<?> parent, GloopObjectObject gloopObject) {
        super(parent, gloopObject);
    }

    /**
     * This is always Object, whatever class name is set, since the name is kept only as text.
     */
    @Override
    public Class getTypeClass() {
        return Object.class;
    }

    public String getObjectClassName() {
        return gloopObject.getObjectClassName();
    }

    public void setObjectClassName(String className) {
        String oldClassName = gloopObject.getObjectClassName();
        gloopObject.setObjectClassName(className);
        firePropertyChange(P_OBJ_CLASS_NAME, oldClassName, className);
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        if (P_OBJ_CLASS_NAME.equals(propertyName)) {
            return getObjectClassName();
        }
        return super.getPropertyValue(propertyName);
    }

    @Override
    public boolean setPropertyValue(String propertyName, Object value) {
        if (P_OBJ_CLASS_NAME.equals(propertyName)) {
            setObjectClassName((String) value);
            return true;
        }
        return super.setPropertyValue(propertyName, value);
    }

}
