/*
 * Wraps one mapping line from a source path to a target path, with a priority. Each setter writes
 * to the step and fires a change event. The generic accessors route "from", "to" and "priority"
 * here and pass other names to StepObservable.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.step.mapline.MaplineStep;

public class MaplineStepObservable<T extends MaplineStep>
	extends StepObservable<T> {

	public static final String P_FROM = "from";
	public static final String P_TO = "to";
	public static final String P_PRIORITY = "priority";

	public MaplineStepObservable(InvokeableObservable< ? > parent, T step) {
		super(parent, step);
	}

	public String[] getFrom() {
		return step.getFrom();
	}

	public void setFrom(String[] from) {
		String[] oldFrom = getFrom();
		step.setFrom(from);
		firePropertyChange(P_FROM, oldFrom, from);
	}

	public String getFromString() {
		// A null source renders as an empty string. Otherwise the segments are joined with dots,
		// so {"in","a"} gives "in.a".
		String[] path = getFrom();
		if (path == null)
			return "";
		else
			return String.join(".", path);
	}

	public String[] getTo() {
		return step.getTo();
	}

	public void setTo(String[] to) {
		String[] oldTo = getTo();
		step.setTo(to);
		firePropertyChange(P_TO, oldTo, to);
	}

	public String getToString() {
		String[] path = getTo();
		if (path == null)
			return "";
		else
			return String.join(".", path);
	}

	/**
	 * With only a target such as {"out","name"}, the label is 'out.name'. With a source {"in","a"}
	 * as well, it is 'in.a' → 'out.name'. When the target is null, the result is empty even if a
	 * source is set.
	 */
	public String getFromToString() {
		if (step.getFrom() == null && step.getTo() != null)
			return  new StringBuilder("'").append(String.join(".", step.getTo())).append('\'').toString();
		else if (step.getFrom() != null && step.getTo() != null)
			return  new StringBuilder("'").append(String.join(".", step.getFrom()))
				.append("' \u2192 '").append(String.join(".", step.getTo())).append('\'').toString();
		else
			return "";
	}

	public int getPriority() {
		return step.getPriority();
	}

	public void setPriority(int priority) {
		// The old priority is captured before the write, so the event reports the transition.
		int oldPriority = step.getPriority();
		step.setPriority(priority);
		firePropertyChange(P_PRIORITY, oldPriority, priority);
	}

	@Override
	public Object getPropertyValue(String propertyName) {
		switch (propertyName) {
		case P_FROM :
			return getFrom();
		case P_TO :
			return getTo();
		case P_PRIORITY :
			return getPriority();
		default :
			return super.getPropertyValue(propertyName);
		}
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object value) {
		switch (propertyName) {
		case P_FROM :
			setFrom((String[])value);
			return true;
		case P_TO :
			setTo((String[])value);
			return true;
		case P_PRIORITY :
			// The value is cast to Integer and unboxed, so a null value throws
			// NullPointerException.
			setPriority((Integer)value);
			return true;
		default :
			return super.setPropertyValue(propertyName, value);
		}
	}
}
