/*
 * Base for refactoring changes that edit one Gloop step, holding the step and the shared batch
 * operation builder; it rejects read-only steps during validation and reports the step as the
 * modified element.
 */
package io.toro.coder.gloop.core.refactoring;

import io.toro.coder.core.operation.BatchOperation.BatchOperationBuilder;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.util.GloopUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public abstract class AbstractStepChange<T extends StepObservable<?>> extends UIChange {

	protected T step;

	protected BatchOperationBuilder opBuilder;

	public AbstractStepChange(BatchOperationBuilder opBuilder, T step) {
		this.opBuilder = opBuilder;
		this.step = step;
	}

	@Override
	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		// A fatal status keeps the framework from performing the change, so a read-only step is
		// left untouched.
		if (GloopUtil.isReadOnly(step)) {
			return RefactoringStatus.createFatalErrorStatus("Selected Gloop step is readonly");
		}
		return RefactoringStatus.create(Status.OK_STATUS);
	}

	@Override
	public void initializeValidationData(IProgressMonitor pm) {
	}

	@Override
	public Object getModifiedElement() {
		return step;
	}
}
