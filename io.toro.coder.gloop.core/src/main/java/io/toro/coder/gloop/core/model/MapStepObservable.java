/*
 * Wraps a map step and mirrors its mapping lines in an observable list. bindLines links that list
 * to the step's lines, and any list change fires a "lines" event with a null old value.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.step.map.MapStep;

import org.eclipse.core.databinding.observable.list.WritableList;

public class MapStepObservable extends AbstractContextEditingStepObservable<MapStep> {

	public static final String P_LINES = "lines";

	protected WritableList<MaplineStepObservable< ? >> lines;

	public MapStepObservable() {
	}

	public MapStepObservable(InvokeableObservable< ? > parent, MapStep step) {
		super(parent, step);
		lines = new WritableList<>();
		observe(lines);
	}

	public WritableList<MaplineStepObservable< ? >> getLines() {
		return lines;
	}

	void bindLines() {
		bindList(lines, step.getLines(), StepObservable::getStep);
		lines.addListChangeListener(e -> firePropertyChange(P_LINES, null, this));
	}
}
