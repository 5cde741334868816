/*
 * Exposes an iterate step's input and output context paths, append flag, delay and cursor-closing
 * flags as observable properties. Each setter writes through to the wrapped step and fires a
 * change event with the old and new value. getPropertyValue and setPropertyValue map the name
 * constants to these accessors and pass unknown names up the superclass chain.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.GloopContextPath;
import io.toro.gloop.service.step.iterate.IterateStep;

public class IterateStepObservable<T extends IterateStep>
	extends NestableExpressionStepObservable<T> {

	public static final String P_INPUT_PATH = "inputPath";
	public static final String P_OUTPUT_PATH = "outputPath";
	public static final String P_APPEND = "append";
	public static final String P_CLOSE_INPUT_CURSOR = "closeInputCursor";
	public static final String P_CLOSE_OUTPUT_CURSOR = "closeOutputCursor";
	public static final String P_DELAY = "delay";

	public IterateStepObservable(InvokeableObservable< ? > parent, T step) {
		super(parent, step);
	}

	public String[] getInputPath() {
		return step.getInput().getPath();
	}

	public void setInputPath(String[] path) {
		String[] oldPath = getInputPath();
		// An empty array is turned into null before the context path is built, so an empty path
		// and a missing path are stored the same way. The event reports the turned value, so it
		// reports null for an empty array.
		if (path != null && path.length == 0)
			path = null;
		step.setInput(new GloopContextPath(path));
		firePropertyChange(P_INPUT_PATH, oldPath, path);
	}

	public String getInputPathString() {
		// A null path renders as an empty string. Otherwise the segments are joined with dots, so
		// {"data","items"} gives "data.items".
		String[] path = getInputPath();
		if (path == null)
			return "";
		else
			return String.join(".", path);
	}

	public String[] getOutputPath() {
		return step.getOutput().getPath();
	}

	public void setOutputPath(String[] path) {
		String[] oldPath = getOutputPath();
		// The output path gets the same handling as the input path: an empty array is stored and
		// reported as null.
		if (path != null && path.length == 0)
			path = null;
		step.setOutput(new GloopContextPath(path));
		firePropertyChange(P_OUTPUT_PATH, oldPath, path);
	}

	public String getOutputPathString() {
		String[] path = getOutputPath();
		if (path == null)
			return "";
		else
			return String.join(".", path);
	}

	public boolean isAppend() {
		return step.isAppend();
	}

	public void setAppend(boolean append) {
		boolean oldAppend = isAppend();
		step.setAppend(append);
		firePropertyChange(P_APPEND, oldAppend, append);
	}

	public int getDelay() {
		return step.getDelay();
	}

	public void setDelay(int delay) {
		// The delay is passed to the step as given, and no range check is made here.
		int oldDelay = getDelay();
		step.setDelay(delay);
		firePropertyChange(P_DELAY, oldDelay, delay);
	}

	public boolean isCloseInputCursor() {
		return step.isCloseInputCursor();
	}

	public void setCloseInputCursor(boolean closeInputCursor) {
		boolean oldCloseInputCursor = step.isCloseInputCursor();
		step.setCloseInputCursor(closeInputCursor);
		firePropertyChange(P_CLOSE_INPUT_CURSOR, oldCloseInputCursor, closeInputCursor);
	}

	public boolean isCloseOutputCursor() {
		return step.isCloseOutputCursor();
	}

	public void setCloseOutputCursor(boolean closeOutputCursor) {
		boolean oldCloseOutputCursor = step.isCloseOutputCursor();
		step.setCloseOutputCursor(closeOutputCursor);
		firePropertyChange(P_CLOSE_OUTPUT_CURSOR, oldCloseOutputCursor, closeOutputCursor);
	}

	@Override
	public Object getPropertyValue(String propertyName) {
		switch (propertyName) {
		case P_INPUT_PATH :
			return getInputPath();
		case P_OUTPUT_PATH :
			return getOutputPath();
		case P_APPEND :
			return isAppend();
		case P_DELAY :
			return getDelay();
		case P_CLOSE_INPUT_CURSOR :
			return isCloseInputCursor();
		case P_CLOSE_OUTPUT_CURSOR :
			return isCloseOutputCursor();
		default :
			return super.getPropertyValue(propertyName);
		}
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object value) {
		switch (propertyName) {
		case P_INPUT_PATH :
			// Path values must be String arrays or null, and any other type throws
			// ClassCastException.
			setInputPath((String[])value);
			return true;
		case P_OUTPUT_PATH :
			setOutputPath((String[])value);
			return true;
		case P_APPEND :
			setAppend((Boolean)value);
			return true;
		case P_DELAY :
			// The Integer is unboxed, so a null delay throws NullPointerException. The Boolean
			// flags below behave the same way.
			setDelay((Integer)value);
			return true;
		case P_CLOSE_INPUT_CURSOR :
			setCloseInputCursor((Boolean)value);
			return true;
		case P_CLOSE_OUTPUT_CURSOR :
			setCloseOutputCursor((Boolean)value);
			return true;

		// Names not matched here go to NestableExpressionStepObservable, which handles expression
		// and evaluate before deferring further.
		default :
			return super.setPropertyValue(propertyName, value);
		}
	}

}
