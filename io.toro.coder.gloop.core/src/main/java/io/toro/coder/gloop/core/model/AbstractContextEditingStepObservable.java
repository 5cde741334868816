/*
 * Wraps a context-editing step so that its declared variables and removed variable paths can be
 * observed as lists. The two-argument constructor builds the removed-variable list from the step
 * and registers both lists through observe. bindDeclaredVariables must run afterwards: it links
 * the declared-variable list to the step's added variables and turns each edit of the removed list
 * into a P_REMOVED_VARIABLES change. With the no-argument constructor both list fields stay null.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;

public abstract class AbstractContextEditingStepObservable<T extends AbstractContextEditingStep> extends StepObservable<T> {

	public static final String P_REMOVED_VARIABLES = "removedVariables";

	protected WritableList<DeclaredVariableObservable> declaredVariables;

	protected WritableList<String[]> removedVariables;

	public AbstractContextEditingStepObservable() {
		super(null, null);
	}

	public AbstractContextEditingStepObservable(InvokeableObservable<?> parent, T step) {
		super(parent, step);

		this.declaredVariables = new WritableList<>();
		this.removedVariables = new WritableList<String[]>(step.getRemovedVariables(), String[].class);

		observe(declaredVariables);
		observe(removedVariables);
	}

	public IObservableList<DeclaredVariableObservable> getDeclaredVariables() {
		return declaredVariables;
	}

	public IObservableList<String[]> getRemovedVariables() {
		return removedVariables;
	}

	void bindDeclaredVariables() {
		bindList(declaredVariables, step.getAddedVariables(), DeclaredVariableObservable::getDeclaredVariable);

		// The event carries null as the old value and this observable as the new one, so listeners
		// receive the step rather than the list delta. Each call adds another listener.
		removedVariables.addListChangeListener(e -> firePropertyChange(P_REMOVED_VARIABLES, null, this));

	}

}
