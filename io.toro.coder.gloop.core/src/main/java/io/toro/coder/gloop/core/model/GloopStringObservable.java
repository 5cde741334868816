/*
 * Exposes a GloopString's minimum length, maximum length and input type as observable properties.
 * Each setter reads the old value, writes the new one through to the wrapped gloopObject and fires
 * a change under its P_ key. getPropertyValue and setPropertyValue map those keys to the accessors
 * and hand every other name to GloopChoicesObservable.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopString;

public class GloopStringObservable extends GloopChoicesObservable<GloopString, String> {

	public static final String P_MIN_LENGTH = "minLength";// $NON-NLS-1$
	public static final String P_MAX_LENGTH = "maxLength";// $NON-NLS-1$
	public static final String P_INPUT_TYPE = "inputType";// $NON-NLS-1$

	public GloopStringObservable(GloopObjectObservable<?> parent, GloopString gloopString) {
		super(parent, gloopString);
	}

	public Integer getMinLength() {
		return gloopObject.getMinLength();
	}

	public void setMinLength(Integer minLength) {
		// The old value is read before the write so the change event can carry both.
		Integer oldMinLength = gloopObject.getMinLength();
		gloopObject.setMinLength(minLength);
		firePropertyChange(P_MIN_LENGTH, oldMinLength, minLength);
	}

	public Integer getMaxLength() {
		return gloopObject.getMaxLength();
	}

	public void setMaxLength(Integer maxLength) {
		Integer oldMaxLength = gloopObject.getMaxLength();
		gloopObject.setMaxLength(maxLength);
		firePropertyChange(P_MAX_LENGTH, oldMaxLength, maxLength);
	}

	public String getInputType() {
		return gloopObject.getInputType();
	}

	public void setInputType(String inputType) {
		String oldInputType = gloopObject.getInputType();
		gloopObject.setInputType(inputType);
		firePropertyChange(P_INPUT_TYPE, oldInputType, inputType);
	}

	@Override
	public Object getPropertyValue(String propertyName) {
		switch (propertyName) {
		case P_MIN_LENGTH:
			return getMinLength();
		case P_MAX_LENGTH:
			return getMaxLength();
		case P_INPUT_TYPE:
			return getInputType();
		}
		return super.getPropertyValue(propertyName);
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object value) {
		switch (propertyName) {
		// The value is cast to Integer, so a value of another type throws ClassCastException,
		// while null passes the cast.
		case P_MIN_LENGTH:
			setMinLength((Integer) value);
			return true;
		case P_MAX_LENGTH:
			setMaxLength((Integer) value);
			return true;
		case P_INPUT_TYPE:
			setInputType((String) value);
			return true;
		}
		
		// Names not handled here are delegated, and the superclass result is returned.
		return super.setPropertyValue(propertyName, value);
	}

}
