/*
 * Wraps a Gloop model object so that editors can read and change its properties by key and be told
 * of each change. Most setters read the old value from the wrapped object, write the new one, then
 * fire a property change under the matching key constant. getPropertyValue and setPropertyValue
 * turn those keys into calls on the typed accessors, and pass any other key to the superclass.
 * Array elements live in an observable list of GloopArrayItem, and bindArrayItems copies each
 * addition or removal into the wrapped object's raw list. Parent links are kept in step on both
 * the observable and the wrapped object.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.object.property.XmlAttributable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;

/**
 * T is the concrete Gloop object type, so getGloopObject returns it without a cast.
 */
public class GloopObjectObservable<T extends GloopObject<?>> extends GloopPropertyObservable {

    /**
     * These keys serve both as property change names and as keys for
     * getPropertyValue/setPropertyValue. P_TYPE can only be read here; setPropertyValue passes it
     * on to the superclass.
     */
    public static final String P_ALIAS = "alias";
    public static final String P_COMMENTS = "comments";
    public static final String P_DEFAULT_VALUE = "defaultValue";
    public static final String P_ALLOW_NULL = "allowNull";
    public static final String P_ARRAY = "array";
    public static final String P_REQUIRED = "required";
    public static final String P_MAX_ARRAY_SIZE = "maxArraySize";
    public static final String P_MIN_ARRAY_SIZE = "minArraySize";
    public static final String P_NAMESPACE_URI = "namespaceUri";
    public static final String P_TYPE = "type";
    public static final String P_VALIDATE_EXPRESSION = "validateExpression";
    public static final String P_OUTPUT_EXPRESSION = "outputExpression";
    public static final String P_XML_ATTRIBUTE = "xmlAttribute";

    /**
     * Mirrors the wrapped object's parent; setParent keeps the two in step.
     */
    protected GloopObjectObservable<?> parent;
    protected T gloopObject;
    /**
     * Observable element list; its order must match the raw list for the removal scan in
     * bindArrayItems to find the right slot.
     */
    protected WritableList<GloopArrayItem> arrayItems;
    /**
     * A non-null value marks this property as declared, which makes isReferenceProperty return
     * false.
     */
    protected DeclaredVariableObservable declaredParent;

    public GloopObjectObservable(GloopObjectObservable<?> parent, T gloopObject) {
        // The null check comes before setParent, because setParent writes into the wrapped object.
        this.gloopObject = Objects.requireNonNull(gloopObject, "null gloopObject");
        setParent(parent);
        arrayItems = new WritableList<>();
        observe(arrayItems);
    }

    @Override
    public String getName() {
        return gloopObject.getName();
    }

    @Override
    public void setName(String name) {
        String oldName = gloopObject.getName();
        gloopObject.setName(name);
        firePropertyChange(P_NAME, oldName, name);
        // Array items are told of the rename only after listeners have seen the new name, and get
        // both the old and the new name.
        arrayItems.forEach(item -> item.nameChanged(oldName, name));
    }

    public String getAlias() {
        return gloopObject.getAlias();
    }

    public void setAlias(String alias) {
        String oldAlias = gloopObject.getAlias();
        gloopObject.setAlias(alias);
        firePropertyChange(P_ALIAS, oldAlias, alias);
    }

    @Override
    public Object getValue() {
        return gloopObject.getValue();
    }

    @Override
    public void setValue(Object value) {
        Object oldValue = gloopObject.getValue();
        gloopObject.setValue(value);

        // Re-set the value of every non-array parent model up the chain
        GloopObject<?> ancestor = gloopObject.getParent();
        // The walk follows the wrapped objects' parent chain that setParent builds, and it stops
        // at the root. For a field in model B inside array model A inside model C, B and C are
        // re-set and A is skipped.
        while (ancestor != null) {
            if (ancestor instanceof GloopModel && !ancestor.isArray()) {
                ((GloopModel) ancestor).setValue(ancestor);
            }
            ancestor = ancestor.getParent();
        }

        // The new value is read back from the wrapped object instead of reusing the argument.
        firePropertyChange(P_VALUE, oldValue, gloopObject.getValue());
    }

    public Object getDefaultValue() {
        return gloopObject.getDefaultValue();
    }

    public void setDefaultValue(Object defaultValue) {
        Object oldDefaultValue = gloopObject.getDefaultValue();
        gloopObject.setDefaultValue(defaultValue);
        firePropertyChange(P_DEFAULT_VALUE, oldDefaultValue, gloopObject.getDefaultValue());
    }

    public String getComments() {
        return gloopObject.getComments();
    }

    public void setComments(String comments) {
        String oldComments = gloopObject.getComments();
        // An empty string is stored and reported as null, so "" gives an event of (old, null).
        if (comments != null && comments.isEmpty()) {
            comments = null;
        }
        gloopObject.setComments(comments);
        firePropertyChange(P_COMMENTS, oldComments, comments);
    }

    public boolean isAllowNull() {
        return gloopObject.isAllowNull();
    }

    public void setAllowNull(boolean allowNull) {
        boolean oldAllowNull = gloopObject.getAllowNull();
        gloopObject.setAllowNull(allowNull);
        firePropertyChange(P_ALLOW_NULL, oldAllowNull, allowNull);
    }

    public boolean isNullValue() {
        return gloopObject.isNullValue();
    }

    public boolean isArray() {
        return gloopObject.isArray();
    }

    public void setArray(boolean array) {
        boolean oldArray = gloopObject.isArray();
        gloopObject.setArray(array);
        // Items are cleared only when the flag really changes, so setting true on an array that is
        // already true keeps its items. The event fires either way.
        if (oldArray != array) {
            arrayItems.clear();
        }
        firePropertyChange(P_ARRAY, oldArray, array);
    }

    public String getValidateExression() {
        return gloopObject.getValidationExpression();
    }

    public void setValidateExpression(String validateExpression) {
        String oldExpression = gloopObject.getValidationExpression();
        gloopObject.setValidationExpression(validateExpression);
        firePropertyChange(P_VALIDATE_EXPRESSION, oldExpression, validateExpression);
    }

    public String getOutputExression() {
        return gloopObject.getOutputExpression();
    }

    public void setOutputExpression(String outputExpression) {
        String oldExpression = gloopObject.getOutputExpression();
        gloopObject.setOutputExpression(outputExpression);
        firePropertyChange(P_OUTPUT_EXPRESSION, oldExpression, outputExpression);
    }

    public IObservableList<GloopArrayItem> getArrayItems() {
        return arrayItems;
    }

    public int getArraySize() {
        // Counts the observable items, not the elements of the raw list.
        return arrayItems == null ? 0 : arrayItems.size();
    }

    public GloopArrayItem addArrayItem(Object value) {
        // Appends at the end of the list.
        return addArrayItem(value, arrayItems.size());
    }

    public GloopArrayItem addArrayItem(Object value, int index) {
        // Fails before any item is built, so a non-array property never gets items. The index must
        // lie within 0..size for the list insert.
        if (!isArray()) {
            throw new UnsupportedOperationException(String.format("'%s' is not an array", getName()));
        }

        GloopArrayItem arrayItem = new GloopArrayItem(this, value);
        arrayItems.add(index, arrayItem);
        return arrayItem;
    }

    public void setArrayValue(Object value, int index) {
        // Does nothing if the property is not an array, has no raw value, or its raw value is not
        // a List. Otherwise it writes straight into the raw list, fires no event and leaves
        // arrayItems as it is.
        if (hasArray() && gloopObject.getRawValue() instanceof List) {
            List<Object> list = (List<Object>) gloopObject.getRawValue();
            list.set(index, value);
        }
    }

    public List<?> getArrayValues() {
        // Returns the raw list itself, so changes made through it reach the wrapped object.
        // Returns an empty list when there is no array.
        if (hasArray() && gloopObject.getRawValue() instanceof List) {
            return (List<?>) gloopObject.getRawValue();
        }
        return Collections.emptyList();
    }

    public boolean hasArray() {
        // Checks only the array flag and a non-null raw value, not that the value is a List.
        if (gloopObject.isArray() && gloopObject.getRawValue() != null) {
            return true;
        }
        return false;
    }

    public boolean isRequired() {
        return gloopObject.isRequired();
    }

    public void setRequired(boolean required) {
        boolean oldRequired = gloopObject.isRequired();
        gloopObject.setRequired(required);
        firePropertyChange(P_REQUIRED, oldRequired, required);
    }

    public Integer getMaxArraySize() {
        return gloopObject.getMaxArraySize();
    }

    public void setMaxArraySize(Integer maxArraySize) {
        Integer oldMaxArraySize = gloopObject.getMaxArraySize();
        gloopObject.setMaxArraySize(maxArraySize);
        firePropertyChange(P_MAX_ARRAY_SIZE, oldMaxArraySize, maxArraySize);
    }

    public Integer getMinArraySize() {
        return gloopObject.getMinArraySize();
    }

    public void setMinArraySize(Integer minArraySize) {
        Integer oldMinArraySize = gloopObject.getMinArraySize();
        gloopObject.setMinArraySize(minArraySize);
        firePropertyChange(P_MIN_ARRAY_SIZE, oldMinArraySize, minArraySize);
    }

    public long size() throws GloopException {
        return gloopObject.size();
    }

    public String getNamespaceUri() {
        return gloopObject.getNamespaceUri();
    }

    public void setNamespaceUri(String namespaceUri) {
        String oldNamespaceUri = gloopObject.getNamespaceUri();
        gloopObject.setNamespaceUri(namespaceUri);
        firePropertyChange(P_NAMESPACE_URI, oldNamespaceUri, namespaceUri);
    }

    public void setXmlAttribute(boolean xmlAttribute) {
        // Objects that are not XmlAttributable ignore the call and fire no event.
        if (gloopObject instanceof XmlAttributable) {
            XmlAttributable xmlAttributable = (XmlAttributable) gloopObject;
            boolean oldXmlAttribute = xmlAttributable.getXmlAttribute();
            xmlAttributable.setXmlAttribute(xmlAttribute);
            firePropertyChange(P_XML_ATTRIBUTE, oldXmlAttribute, xmlAttribute);
        }
    }

    public boolean isXmlAttribute() {
        if (gloopObject instanceof XmlAttributable) {
            return ((XmlAttributable) gloopObject).getXmlAttribute();
        }
        return false;
    }

    public String getType() {
        return gloopObject.getType();
    }

    public Class getTypeClass() {
        return gloopObject.getTypeClass();
    }

    @Override
    public GloopObjectObservable<?> getParent() {
        return parent;
    }

    @Override
    public void setParent(GloopObjectObservable<?> parent) {
        // Only direct self-parenting is rejected.
        if (parent == this) {
            throw new IllegalArgumentException("parent cannot be itself");
        }
        this.parent = parent;
        // The wrapped object is linked to the parent's wrapped object, or to null for a root, so
        // both trees keep the same shape.
        gloopObject.setParent(parent == null ? null : parent.getGloopObject());
    }

    public T getGloopObject() {
        return gloopObject;
    }

    public boolean isReferenceProperty() {
        // Only children of a GloopModelObservable can qualify. A property that is not declared is
        // a reference property when its parent is a reference model whose loaded reference model
        // has a property of this name, or when the parent is itself a reference property. The
        // second test makes the check reach up the chain.
        if (parent instanceof GloopModelObservable) {
            GloopModelObservable parentModel = (GloopModelObservable) parent;
            if (isDeclared()) { //Declared never a reference property, they must exist because they are declared
                return false;
            } else if ((parentModel.isReferenceModel() && parentModel.getGloopObject().isReferenceModelLoaded()
                            && parentModel.getGloopObject().getReferenceModel().hasProperty(getName())) ||
                        parentModel.isReferenceProperty()) {
                return true;
            }
        }
        return false;
    }

    public boolean isDeclared() {
        if (declaredParent != null) {
            return true;
        }
        return false;
    }

    public DeclaredVariableObservable getDeclaredParent() {
        return declaredParent;
    }

    public void setDeclaredParent(DeclaredVariableObservable declaredParent) {
        this.declaredParent = declaredParent;
    }

    @Override
    public Object getPropertyValue(String propertyName) {

        // Boolean properties come back boxed, and isXmlAttribute gives false for objects that
        // cannot be XML attributes.
        switch (propertyName) {
            case P_ALIAS:
                return getAlias();

            case P_DEFAULT_VALUE:
                return getDefaultValue();

            case P_COMMENTS:
                return getComments();

            case P_ALLOW_NULL:
                return isAllowNull();

            case P_ARRAY:
                return isArray();

            case P_VALIDATE_EXPRESSION:
                return getValidateExression();

            case P_OUTPUT_EXPRESSION:
                return getOutputExression();

            case P_REQUIRED:
                return isRequired();

            case P_NAMESPACE_URI:
                return getNamespaceUri();

            case P_MAX_ARRAY_SIZE:
                return getMaxArraySize();

            case P_MIN_ARRAY_SIZE:
                return getMinArraySize();

            case P_TYPE:
                return getType();

            case P_XML_ATTRIBUTE:
                return isXmlAttribute();

            default:
                return super.getPropertyValue(propertyName);
        }
    }

    @Override
    public boolean setPropertyValue(String propertyName, Object value) {

        // Each cast throws ClassCastException on a value of the wrong type. A null passed for a
        // Boolean key fails on unboxing, while the Integer size keys accept null. Any key not
        // handled here falls through to the superclass.
        switch (propertyName) {
            case P_ALIAS:
                setAlias((String) value);
                return true;

            case P_ALLOW_NULL:
                setAllowNull((Boolean) value);
                return true;

            case P_DEFAULT_VALUE:
                setDefaultValue(value);
                return true;

            case P_COMMENTS:
                setComments((String) value);
                return true;

            case P_ARRAY:
                setArray((Boolean) value);
                return true;

            case P_VALIDATE_EXPRESSION:
                setValidateExpression((String) value);
                return true;

            case P_OUTPUT_EXPRESSION:
                setOutputExpression((String) value);
                return true;

            case P_REQUIRED:
                setRequired((Boolean) value);
                return true;

            case P_MAX_ARRAY_SIZE:
                setMaxArraySize((Integer) value);
                return true;

            case P_MIN_ARRAY_SIZE:
                setMinArraySize((Integer) value);
                return true;

            case P_NAMESPACE_URI:
                // Any value but null is turned into text, so this case never throws a
                // ClassCastException.
                setNamespaceUri(Objects.toString(value, null));
                return true;

            case P_XML_ATTRIBUTE:
                setXmlAttribute((Boolean) value);
                return true;
        }
        return super.setPropertyValue(propertyName, value);
    }

    /**
     * The first callback handles an added value and its index, the second a removed value, and
     * getValue maps each item to the value it stores.
     */
    void bindArrayItems() {
        // Mirrors additions and removals of array items into the raw list of the model object
        bindList(arrayItems, (o, i) -> {
                List rawList = (List) gloopObject.getRawValue();
                if (rawList == null) {
                    // This calls the wrapped object's setValue, not this class's, so no ancestor
                    // re-set or event takes place. The first element is appended whatever its
                    // index.
                    gloopObject.setValue(new LinkedList<>());
                    rawList = (List) gloopObject.getRawValue();
                    rawList.add(o);
                } else {
                    rawList.add(i, o);
                }
            }, o -> {
                    List rawList = (List) gloopObject.getRawValue();
                    // The removed item's slot is the first one that no longer holds the value of
                    // the item at that index. It does nothing when there is no raw list.
                    if (rawList != null) {
                        int index = 0;
                        // Compares by identity, index by index, with arrayItems already lacking
                        // the removed item. With raw [a,b,c] and items [a,c], index 1 holds b
                        // where c is expected, so slot 1 is removed. With items [a,b], the loop
                        // stops at size 2 and removes slot 2.
                        while (index < arrayItems.size() && rawList.get(index) == arrayItems.get(index).getValue()) {
                            index++;
                        }
                        rawList.remove(index);
                    }
                }, GloopArrayItem::getValue);
    }

    @Override
    public String toString() {
        // Only the class name and the property name are shown, e.g. "GloopObjectObservable
        // [name=x]".
        return new StringBuilder(this.getClass().getSimpleName())
                .append(" [")
                .append("name=").append(getName())
                .append("]").toString();
    }

}
