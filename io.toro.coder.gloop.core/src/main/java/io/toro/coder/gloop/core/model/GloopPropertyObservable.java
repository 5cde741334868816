/*
 * Maps the binding property names name, value and parent onto abstract accessors that subclasses
 * implement, and builds dotted paths by following parent links, with each ancestor's getPath
 * supplying its prefix.
 */
package io.toro.coder.gloop.core.model;

import io.toro.coder.core.databind.model.PropertyObservable;

/**
 * Exposes name, value and parent as named properties for data binding.
 */
public abstract class GloopPropertyObservable extends PropertyObservable {

  public final static String P_NAME = "name";
  public final static String P_VALUE = "value";
  public final static String P_PARENT = "parent";

  public abstract String getName();
  public abstract void setName(String name);

  public abstract Object getValue();
  public abstract void setValue(Object value);

  public abstract GloopObjectObservable<?> getParent();
  public abstract void setParent(GloopObjectObservable<?> parent);

  @Override
  public Object getPropertyValue(String propertyName) {
    switch (propertyName) {
      case P_NAME:
        return getName();
      case P_VALUE:
        return getValue();
      case P_PARENT:
        return getParent();
      default:
        return null;
    }
  }

  @Override
  public boolean setPropertyValue(String propertyName, Object value) {
    switch (propertyName) {
      case P_NAME:
        // String.valueOf turns a null value into the text "null" rather than clearing the name.
        setName(String.valueOf(value));
        return true;
      case P_VALUE:
        setValue(value);
        return true;
      case P_PARENT:
        // A null parent passes the cast; any other type throws ClassCastException.
        setParent((GloopObjectObservable<?>) value);
        return true;
      default:
        return false;
    }
  }

  /**
   * Overriding this changes the path segment without changing the name.
   */
  protected String getPathName() {
    return getName();
  }

  @Override
  public String getPath(boolean includeRoot) {
    if (getParent() == null && !includeRoot) {
      return "";
    }

    String name = String.valueOf(getPathName());
    StringBuilder builder = new StringBuilder(name);
    // For root R, child A, grandchild B: with includeRoot false, B gives "A.B", because A's parent
    // has no parent; with true, "R.A.B".
    if ((getParent() != null)
        && ((getParent().getParent() != null)
        || includeRoot)) {
      builder.insert(0, '.').insert(0, getParent().getPath(includeRoot));
    }
    return builder.toString();
  }

}
