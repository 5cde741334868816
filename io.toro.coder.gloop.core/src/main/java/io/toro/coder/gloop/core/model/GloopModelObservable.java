/*
 * Wraps a model property that holds child properties, keeping two observable lists: its own
 * children and the children drawn from a referenced model. It also exposes the model's reference
 * name, its extra-properties flag and its input type, firing a change event after each write.
 * Child lookup searches own children first and reference children second. Reference children are
 * searched only when there is no reference or its model is loaded. bindProperties links the
 * own-children list to the wrapped model's addChild and removeChild calls.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopModel;

import java.util.Objects;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;

public class GloopModelObservable extends GloopObjectObservable<GloopModel> {

    public static final String P_ALLOW_EXTRA_PROPERTIES = "allowExtraProperties";

    public static final String P_INPUT_TYPE = "inputType";

    public static final String P_REFERENCE = "reference";

    /**
     * These are the own children, which bindProperties links to the wrapped model.
     */
    private WritableList<GloopObjectObservable<?>> properties;
    /**
     * These are the children taken from the referenced model, cleared whenever the reference is
     * set. No list binding is made for them.
     */
    private WritableList<GloopObjectObservable<?>> refProperties;
    /**
     * The namespace is held only in this wrapper and is never written to the wrapped model.
     */
    private String namespace;

    public GloopModelObservable(GloopObjectObservable<?> parent, GloopModel gloopModel) {
        super(parent, gloopModel);
        refProperties = new WritableList<>();
        observe(refProperties);
        properties = new WritableList<>();
        observe(properties);
    }

    public String getReference() {
        return gloopObject.getReference();
    }

    public boolean isReferenceModel() {
        return gloopObject.isReference();
    }

    public boolean isReferenceExists() {
        // This returns true when there is no reference or the referenced model has loaded. It
        // returns false only for a reference whose model is not loaded.
        return gloopObject.getReference() == null || gloopObject.isReferenceModelLoaded();
    }

    public void setReference(String reference) {
        String oldReference = gloopObject.getReference();
        gloopObject.setReference(null);
        gloopObject.setReference(reference);
        // Reference children are dropped before the event fires, so listeners see an empty
        // reference list for the new reference.
        refProperties.clear();
        firePropertyChange(P_REFERENCE, oldReference, reference);
    }

    public boolean isAllowExtraProperties() {
        return gloopObject.getAllowExtraProperties();
    }

    public boolean isReferenceAllowExtraProperties() {
        // This returns false only when the model is a reference, its target has loaded, and the
        // target disallows extra properties. An unloaded reference counts as allowing them.
        if (isReferenceModel() && gloopObject.isReferenceModelLoaded() && !gloopObject.getReferenceModel().getAllowExtraProperties()) {
            return false;
        }
        return true;
    }

    public void setAllowExtraProperties(boolean allowExtraProperties) {
        boolean oldAllowExtraProperties = gloopObject.getAllowExtraProperties();
        gloopObject.setAllowExtraProperties(allowExtraProperties);
        firePropertyChange(P_ALLOW_EXTRA_PROPERTIES, oldAllowExtraProperties, allowExtraProperties);
    }

    public String getInputType() {
        return gloopObject.getInputType();
    }

    public void setInputType(String inputType) {
        String oldInputType = gloopObject.getInputType();
        gloopObject.setInputType(inputType);
        firePropertyChange(P_INPUT_TYPE, oldInputType, inputType);
    }

    public IObservableList<GloopObjectObservable<?>> getProperties() {
        return properties;
    }

    public IObservableList<GloopObjectObservable<?>> getReferenceProperties() {
        return refProperties;
    }

    public boolean hasProperty(String name) {
        // Only own children are checked, unlike getChild, which also searches reference children.
        return properties.stream().map(GloopObjectObservable::getName).anyMatch(n -> Objects.equals(n, name));
    }

    public boolean hasChildren() {
        if (properties.isEmpty() && refProperties.isEmpty()) {
            return false;
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * The cast to T is unchecked, so a wrong target type fails with ClassCastException at the
     * caller. An own child wins over a reference child with the same name, and null is returned
     * when neither matches.
     */
    @SuppressWarnings("unchecked")
    public <T extends GloopObjectObservable<?>> T getChild(String name) {
        for (GloopObjectObservable<?> child : properties) {
            if (Objects.equals(name, child.getName())) {
                return (T) child;
            }
        }
        if (isReferenceExists()) {
            for (GloopObjectObservable<?> child : refProperties) {
                if (Objects.equals(name, child.getName())) {
                    return (T) child;
                }
            }
        }
        return null;
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        switch (propertyName) {
        case P_ALLOW_EXTRA_PROPERTIES:
            return isAllowExtraProperties();
        case P_REFERENCE:
            return getReference();
        case P_INPUT_TYPE:
            return getInputType();
        }
        return super.getPropertyValue(propertyName);
    }

    @Override
    public boolean setPropertyValue(String propertyName, Object value) {
        switch (propertyName) {
        case P_ALLOW_EXTRA_PROPERTIES:
            setAllowExtraProperties((Boolean) value);
            return true;
        case P_REFERENCE:
            setReference((String) value);
            return true;
        case P_INPUT_TYPE:
            setInputType((String) value);
            return true;
        }
        return super.setPropertyValue(propertyName, value);
    }

    /**
     * Runs the given work with events suppressed, then links the own-children list to the wrapped
     * model through add, remove and unwrap functions.
     */
    void bindProperties(Runnable runnable) {
        withoutEvents(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                // bind the properties even when the runnable fails
                bindList(properties, (object, index) -> gloopObject.addChild(object, index.intValue()), object -> gloopObject.removeChild(object),
                        GloopObjectObservable::getGloopObject);
                // The failure is rethrown after binding, so the caller still receives it.
                throw e;
            }
            bindList(properties, (object, index) -> gloopObject.addChild(object, index.intValue()), object -> gloopObject.removeChild(object),
                    GloopObjectObservable::getGloopObject);
        });
    }

    void bindReferenceProperties(Runnable runnable) {
        // Unlike bindProperties, no list binding is made for the reference children here.
        withoutEvents(runnable);
    }

}
