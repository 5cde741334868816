/*
 * Exposes a gloop service's name, comments, validation flags, body parameter, HTTP methods and URL
 * paths as named observable properties. Getters read straight from the wrapped service. Setters
 * first read the old value, then write the service, then fire a property change under the matching
 * P_ constant with the old and new values. getPropertyValue and setPropertyValue route the same
 * names to these accessors, so a generic editor can work by name. Subclasses supply the input and
 * output models.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.AbstractGloopService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractGloopServiceObservable<T extends AbstractGloopService> extends InvokeableObservable<T> {

	public static final String P_NAME = "name";
	public static final String P_COMMENTS = "comments";
	public static final String P_VALIDATE_INPUT = "validateInput";
	public static final String P_VALIDATE_OUTPUT = "validateOutput";
	public static final String P_BODY_PARAM = "bodyParameter";
	public static final String P_HTTP_METHODS = "httpMethods";
	public static final String P_URL_PATHS = "urlPaths";

	/**
	 * getHttpMethods maps the service's method strings through valueOf, so a string that is not
	 * exactly one of these seven names, case included, throws IllegalArgumentException.
	 */
	public enum HttpMethod {
		GET, POST, PUT, PATCH, DELETE, HEAD, OPTIONS
	}

	/**
	 * The same object that is passed to super, kept here with its concrete type T.
	 */
	protected T gloopService;

	public AbstractGloopServiceObservable(T gloopService) {
		super(null, gloopService);
		this.gloopService = gloopService;
	}

	public T getGloopService() {
		return gloopService;
	}

	public String getName() {
		return gloopService.getName();
	}

	public String getComments() {
		return gloopService.getComments();
	}

	public boolean isValidateInput() {
		return gloopService.isValidateInput();
	}

	public boolean isValidateOutput() {
		return gloopService.isValidateOutput();
	}

	public void setName(String name) {
		// The old value must be read before the write, or the event would carry the new name
		// twice.
		String oldName = gloopService.getName();
		gloopService.setName(name);

		firePropertyChange(P_NAME, oldName, name);
	}

	public void setComments(String comments) {
		String oldComments = gloopService.getComments();
		gloopService.setComments(comments);

		firePropertyChange(P_COMMENTS, oldComments, comments);
	}

	public void setValidateInput(boolean validateInput) {
		boolean oldValidateInput = gloopService.getValidateInput();
		gloopService.setValidateInput(validateInput);

		firePropertyChange(P_VALIDATE_INPUT, oldValidateInput, validateInput);
	}

	public void setValidateOutput(boolean validateOutput) {
		boolean oldValidateOutput = gloopService.getValidateOutput();
		gloopService.setValidateOutput(validateOutput);

		firePropertyChange(P_VALIDATE_OUTPUT, oldValidateOutput, validateOutput);
	}

	public String getBodyParameter() {
		return gloopService.getBodyParameter();
	}

	public void setBodyParameter(String bodyParameter) {
		String oldParam = gloopService.getBodyParameter();
		gloopService.setBodyParameter(bodyParameter);

		firePropertyChange(P_BODY_PARAM, oldParam, bodyParameter);
	}

	public Set<HttpMethod> getHttpMethods() {
		// A new set is built on each call, so duplicate strings collapse; for example the strings
		// GET, POST and GET give the set {GET, POST}.
		return gloopService.getMethodsAsStrings().stream().map(HttpMethod::valueOf).collect(Collectors.toSet());
	}

	public void setHttpMethods(Set<HttpMethod> httpMethods) {
		// Because getHttpMethods builds a fresh set, clearing the service's list below does not
		// empty this old value.
		Set<HttpMethod> oldHttpMethods = getHttpMethods();

		gloopService.getMethods().clear();
		// String::valueOf on an enum yields its name, for example PUT becomes "PUT", which
		// HttpMethod.valueOf reads back in getHttpMethods.
		gloopService.setMethods(httpMethods.stream().map(String::valueOf).collect(Collectors.toList()));

		firePropertyChange(P_HTTP_METHODS, oldHttpMethods, httpMethods);
	}

	public List<String> getUrlPaths() {
		return gloopService.getPaths();
	}

	public void setUrlPaths(List<String> urlPaths) {
		List<String> oldUrlPaths = gloopService.getPaths();
		gloopService.setPaths(urlPaths);

		firePropertyChange(P_URL_PATHS, oldUrlPaths, urlPaths);
	}

	public abstract GloopModelObservable getInputModel();

	public abstract GloopModelObservable getOutputModel();

	@Override
	public Object getPropertyValue(String propertyName) {
		// Unknown property names return null.
		switch (propertyName) {
		case P_NAME:
			return getName();
		case P_COMMENTS:
			return getComments();
		case P_VALIDATE_INPUT:
			return isValidateInput();
		case P_VALIDATE_OUTPUT:
			return isValidateOutput();
		case P_BODY_PARAM:
			return getBodyParameter();
		case P_HTTP_METHODS:
			return getHttpMethods();
		case P_URL_PATHS:
			return getUrlPaths();
		default:
			return null;
		}
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object value) {
		// Returns false for unknown names so callers can tell an unhandled property. A value of
		// the wrong type throws ClassCastException, and a null value for either boolean property
		// throws NullPointerException on unboxing.
		switch (propertyName) {
		case P_NAME:
			setName((String) value);
			return true;
		case P_COMMENTS:
			setComments((String) value);
			return true;
		case P_VALIDATE_INPUT:
			setValidateInput((boolean) value);
			return true;
		case P_VALIDATE_OUTPUT:
			setValidateOutput((boolean) value);
			return true;
		case P_BODY_PARAM:
			setBodyParameter((String) value);
			return true;
		case P_HTTP_METHODS:
			// The unchecked cast checks only that the value is a Set, not the types of its
			// elements.
			setHttpMethods((Set<HttpMethod>) value);
			return true;
		case P_URL_PATHS:
			setUrlPaths((List<String>) value);
			return true;
		default:
			return false;
		}
	}

}
