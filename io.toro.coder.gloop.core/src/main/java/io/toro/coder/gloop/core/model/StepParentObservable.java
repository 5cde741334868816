/*
 * Parent whose child StepObservables are held in an observable list, with an allowChildren flag.
 */
package io.toro.coder.gloop.core.model;

import org.eclipse.core.databinding.observable.list.IObservableList;

public interface StepParentObservable {
	public boolean allowChildren();
	public IObservableList<StepObservable<?>> getSteps();
}
