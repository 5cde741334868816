/* Replacement of the Gloop runtime's GloopObject (a typed property: name, settings, value or array of values), written from the plug-in's calls. */
package io.toro.gloop.object.property;

import java.util.ArrayList;
import java.util.List;

public abstract class GloopObject<T> implements Cloneable {

	private String name;
	private GloopObject<?> parent;
	private boolean array;
	private Object value;
	private Object defaultValue;
	private String alias;
	private String comments;
	private String namespaceUri;
	private String validationExpression;
	private String outputExpression;
	private boolean allowNull = true;
	private boolean required;
	private Integer minArraySize;
	private Integer maxArraySize;

	protected GloopObject(String name) {
		this.name = name;
	}

	// The type name as written in files: string, integer, model, ...
	public abstract String getType();

	public abstract Class<T> getTypeClass();

	// Turns a value read from a file or typed by the user into this type; throws when it cannot.
	public T convert(Object value) {
		return getTypeClass().cast(value);
	}

	// Converts when possible and keeps the value as given otherwise (e.g. an expression).
	protected Object convertLenient(Object value) {
		if (value == null) {
			return null;
		}
		try {
			return convert(value);
		} catch (RuntimeException e) {
			return value;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GloopObject<?> getParent() {
		return parent;
	}

	public void setParent(GloopObject<?> parent) {
		this.parent = parent;
	}

	public boolean isArray() {
		return array;
	}

	// Changing the flag drops the value, which no longer fits.
	public void setArray(boolean array) {
		if (this.array != array) {
			value = null;
		}
		this.array = array;
	}

	@SuppressWarnings("unchecked")
	public T getValue() {
		return (T) value;
	}

	public Object getRawValue() {
		return value;
	}

	// A list is copied, its elements converted one by one; a single value is converted.
	public void setValue(Object value) {
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object o : (List<?>) value) {
				list.add(convertLenient(o));
			}
			this.value = list;
		} else {
			this.value = convertLenient(value);
		}
	}

	public boolean isNullValue() {
		return value == null;
	}

	public long size() {
		if (value instanceof List) {
			return ((List<?>) value).size();
		}
		return value == null ? 0 : 1;
	}

	public Object getDefaultValue() {
		return convertLenient(defaultValue);
	}

	public Object getRawDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getNamespaceUri() {
		return namespaceUri;
	}

	public void setNamespaceUri(String namespaceUri) {
		this.namespaceUri = namespaceUri;
	}

	public String getValidationExpression() {
		return validationExpression;
	}

	public void setValidationExpression(String validationExpression) {
		this.validationExpression = validationExpression;
	}

	public String getOutputExpression() {
		return outputExpression;
	}

	public void setOutputExpression(String outputExpression) {
		this.outputExpression = outputExpression;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	public boolean getAllowNull() {
		return allowNull;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public Integer getMinArraySize() {
		return minArraySize;
	}

	public void setMinArraySize(Integer minArraySize) {
		this.minArraySize = minArraySize;
	}

	public Integer getMaxArraySize() {
		return maxArraySize;
	}

	public void setMaxArraySize(Integer maxArraySize) {
		this.maxArraySize = maxArraySize;
	}

	// A deep copy without a parent: a list value is copied and GloopObjects in it are cloned.
	@Override
	@SuppressWarnings("unchecked")
	public GloopObject<T> clone() {
		GloopObject<T> copy;
		try {
			copy = (GloopObject<T>) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		copy.parent = null;
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object o : (List<?>) value) {
				if (o instanceof GloopObject) {
					GloopObject<?> item = ((GloopObject<?>) o).clone();
					item.setParent(copy);
					list.add(item);
				} else {
					list.add(o);
				}
			}
			copy.value = list;
		}
		return copy;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + name + "]";
	}
}
