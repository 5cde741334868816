/*
 * Wraps a GloovyStep, exposing its script as an observable property and keeping a per-line
 * breakdown of it. processScript rebuilds scriptLines from the step's script at construction and
 * after each setGloovyScript, before the change event fires. Each GloovyScriptLine keeps its line
 * number and a link back to the step, and it adapts to that step.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.step.gloovy.GloovyStep;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IAdaptable;

public class GloovyStepObservable extends AbstractContextEditingStepObservable<GloovyStep> {
	public static final String P_GLOOVY_SCRIPT = "gloovyScript";// $NON-NLS-1$

	/**
	 * The same list is cleared and refilled, so a reference from getScriptLines sees later
	 * rebuilds.
	 */
	private List<GloovyScriptLine> scriptLines = new ArrayList<>();

	public GloovyStepObservable(InvokeableObservable<?> parent, GloovyStep step) {
		super(parent, step);
		processScript();
	}

	public String getGloovyScript() {
		return step.getGloovyScript();
	}

	public void setGloovyScript(String gloovyScript) {
		String oldScript = getGloovyScript();
		step.setGloovyScript(gloovyScript);
		// Lines are rebuilt before the event, so listeners reading getScriptLines already see the
		// new script.
		processScript();
		firePropertyChange(P_GLOOVY_SCRIPT, oldScript, gloovyScript);
	}

	public List<GloovyScriptLine> getScriptLines() {
		return scriptLines;
	}

	@Override
	public Object getPropertyValue(String propertyName) {
		if (P_GLOOVY_SCRIPT.equals(propertyName))
			return getGloovyScript();
		else
			return super.getPropertyValue(propertyName);
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object value) {
		// Returns true only after handling P_GLOOVY_SCRIPT; other names return the superclass
		// result.
		if (P_GLOOVY_SCRIPT.equals(propertyName))
			setGloovyScript((String) value);
		else
			return super.setPropertyValue(propertyName, value);
		return true;
	}

	private void processScript() {
		// Cleared first, so a null or blank script leaves the list empty.
		scriptLines.clear();
		String script = step.getGloovyScript();
		if (StringUtils.isNotBlank(script)) {
			// Splitting on "\n" drops trailing empty strings, so "a\nb\n\n" gives two lines.
			String[] lines = script.split("\n");
			// A single line is listed only when it is longer than 80 characters: one 50-character
			// line gives an empty list, while two lines of any length give two entries.
			if (lines.length > 1 || (lines.length == 1 && lines[0].length() > 80)) {
				for (int i = 0; i < lines.length; i++) {
					// Line numbers start at 1, and each tab becomes four spaces.
					scriptLines.add(new GloovyScriptLine(this, i + 1, lines[i].replace("\t", "    ")));
				}
			}
		}
	}

	/**
	 * One display line of a script, holding its 1-based number, its text and the step it came
	 * from.
	 */
	public static class GloovyScriptLine implements IAdaptable {
		private GloovyStepObservable gloovyStep;
		private int lineNumber;
		private String line;

		public GloovyScriptLine(GloovyStepObservable gloovyStep, int lineNumber, String line) {
			this.gloovyStep = gloovyStep;
			this.lineNumber = lineNumber;
			this.line = line;
		}

		public GloovyStepObservable getGloovyStep() {
			return gloovyStep;
		}

		public int getLineNumber() {
			return lineNumber;
		}

		public String getLine() {
			return line;
		}

		@Override
		public String toString() {
			return line;
		}

		/**
		 * Requests for StepObservable or InvokeableObservable both return the owning step; any
		 * other class gives null.
		 */
		@Override
		public <T> T getAdapter(Class<T> adapter) {
			if (adapter == StepObservable.class) {
				return adapter.cast(gloovyStep);
			}
			if (adapter == InvokeableObservable.class) {
				return adapter.cast(gloovyStep);
			}
			return null;
		}

	}

}
