/*
 * Answers Eclipse expression property tests for gloop property observables and invokeable
 * observables, so declarative enablement and visibility rules can query them. test sends each
 * receiver to testGloopProperty or testInvokeable by its type. Each of those checks the names
 * shared by all receivers of its kind first, then narrows by subtype, so a name can mean different
 * things on an object, a model, an array item, a service or a step. Boolean-style names ignore
 * expectedValue, equality names compare against it, args is never read, and any name or receiver
 * not handled answers false.
 */
package io.toro.coder.gloop.core.model;

import com.google.common.base.Objects;

import io.toro.coder.gloop.core.util.GloopUtil;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.expressions.PropertyTester;

public class GloopPropertyTester extends PropertyTester {
	public static final String NAME = "name";// $NON-NLS-1$
	public static final String TYPE = "type";// $NON-NLS-1$
	public static final String TYPE_CLASS = "typeClass";// $NON-NLS-1$

	public static final String IS_ARRAY = "isArray";// $NON-NLS-1$
	public static final String IS_ALLOW_EXTRA_PROPERTIES = "isAllowExtraProperties";// $NON-NLS-1$
	public static final String IS_REFERENCE_ALLOW_EXTRA_PROPERTIES = "isReferenceAllowExtraProperties";// $NON-NLS-1$

	public static final String IS_REFERENCE_MODEL = "isReferenceModel";// $NON-NLS-1$

	public static final String IS_REFERENCE_PROPERTY = "isReferenceProperty";// $NON-NLS-1$

	public static final String IS_DECLARED_PROPERTY = "isDeclaredProperty";// $NON-NLS-1$
	public static final String IS_READ_ONLY = "isReadOnly";// $NON-NLS-1$
	public static final String HAS_PARENT = "hasParent";// $NON-NLS-1$
	public static final String HAS_LABEL = "hasLabel";// $NON-NLS-1$
	public static final String LABEL = "label";// $NON-NLS-1$
	public static final String IS_ENABLED = "isEnabled";// $NON-NLS-1$


	@Override
	public boolean test(Object receiver, String propertyName, Object[] args, Object expectedValue) {
		// Receivers of any other type answer false for every property name.
		if (receiver instanceof GloopPropertyObservable)
			return testGloopProperty(receiver, propertyName, args, expectedValue);
		else if (receiver instanceof InvokeableObservable) {
			return testInvokeable(receiver, propertyName, args, expectedValue);
		}

		return false;
	}

	private boolean testGloopProperty(Object receiver, String propertyName, Object[] args, Object expectedValue) {
		GloopPropertyObservable property = (GloopPropertyObservable) receiver;
		// Names not matched here fall through to the subtype checks below rather than returning.
		switch (propertyName) {
		case NAME:
			// Guava Objects.equal treats two nulls as equal, so a null name matches a null
			// expected value.
			return Objects.equal(property.getName(), expectedValue);
		case IS_READ_ONLY:
			return GloopUtil.isReadOnly(property);
		case HAS_PARENT:
			if (property.getParent() != null) {
				return true;
			}
			return false;
		}

		// Object observables answer type, array, declared and reference questions; models add the
		// extra-properties flags further down.
		if (property instanceof GloopObjectObservable) {
			GloopObjectObservable<?> object = (GloopObjectObservable<?>) property;
			switch (propertyName) {
			case TYPE:
				return object.getType().equals(expectedValue);
			case TYPE_CLASS:
				return object.getTypeClass().getName().equals(expectedValue);
			case IS_ARRAY:
				return object.isArray();
			case IS_DECLARED_PROPERTY:
				return GloopUtil.isDeclaredVariableDescendant(object);
			case IS_REFERENCE_PROPERTY:
				return object.isReferenceProperty();
			}

			if (object instanceof GloopModelObservable) {
				GloopModelObservable model = (GloopModelObservable) object;
				switch (propertyName) {
				case IS_REFERENCE_MODEL:
					return model.isReferenceModel();
				case IS_ALLOW_EXTRA_PROPERTIES:
					return model.isAllowExtraProperties();
				case IS_REFERENCE_ALLOW_EXTRA_PROPERTIES:
					return model.isReferenceAllowExtraProperties();
				}
			} else {
				// A non-model object whose parent is not a model finds no setting and falls
				// through to false.
				if (IS_ALLOW_EXTRA_PROPERTIES.equals(propertyName)) {
					// non-model objects take the setting of their parent model
					if (object.getParent() instanceof GloopModelObservable) {
						return ((GloopModelObservable) object.getParent()).isAllowExtraProperties();
					}
				}
			}

		} else if (property instanceof GloopArrayItem) {
			// An array item may hold an object observable or a plain value, so the raw value is
			// checked first and the plain value's Java class is used otherwise.
			GloopArrayItem item = (GloopArrayItem) property;
			switch (propertyName) {
			case TYPE:
				if (item.getRawValue() instanceof GloopObjectObservable) {
					return ((GloopObjectObservable<?>) item.getRawValue()).getType().equals(expectedValue);
				} else if (item.getValue() != null && item.getValue().getClass().getSimpleName().equals(expectedValue))
					return true;
				return false;
			case TYPE_CLASS:
				if (item.getRawValue() instanceof GloopObjectObservable) {
					return ((GloopObjectObservable<?>) item.getRawValue()).getTypeClass().getName().equals(expectedValue);
				} else if (item.getValue() != null && item.getValue().getClass().getName().equals(expectedValue))
					return true;
				return false;
			}
		}
		return false;
	}

	/**
	 * Read-only and parent checks apply to every invokeable; the remaining names are answered only
	 * by services and steps.
	 */
	private boolean testInvokeable(Object receiver, String propertyName, Object[] args, Object expectedValue) {
		InvokeableObservable<?> invokeable = (InvokeableObservable<?>) receiver;

		switch (propertyName) {
		case IS_READ_ONLY:
			return GloopUtil.isReadOnly(invokeable);
		case HAS_PARENT:
			if (invokeable.getParent() != null) {
				return true;
			}
			return false;
		}

		// A service's TYPE is read from the wrapped GloopService rather than from the observable.
		if (invokeable instanceof GloopServiceObservable) {
			GloopServiceObservable gloopService = (GloopServiceObservable) receiver;
			switch (propertyName) {
			case NAME:
				return Objects.equal(gloopService.getName(), expectedValue);
			case TYPE:
				return Objects.equal(gloopService.getGloopService().getType(), expectedValue);
			}
		} else if (invokeable instanceof StepObservable<?>) {
			StepObservable<?> step = (StepObservable<?>) invokeable;
			switch (propertyName) {
			case TYPE:
				return Objects.equal(step.getType(), expectedValue);
			case HAS_PARENT:
				if (step.getParent() != null) {
					return true;
				}
				return false;
			case HAS_LABEL:
				// Null, empty and whitespace-only labels all count as no label.
				return StringUtils.isNotBlank(step.getLabel());
			case LABEL:
				return Objects.equal(step.getLabel(), expectedValue);
			case IS_ENABLED:
				return step.isEnabled();
			}
		}

		return false;
	}

}
