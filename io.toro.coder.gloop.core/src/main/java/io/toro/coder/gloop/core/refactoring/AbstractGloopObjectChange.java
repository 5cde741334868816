/*
 * Base for refactoring changes that act on one Gloop object, holding the object and the batch
 * operation builder that subclasses add their edits to. Validation refuses read-only objects, and
 * the object is reported as the modified element.
 */
package io.toro.coder.gloop.core.refactoring;

import io.toro.coder.core.operation.BatchOperation.BatchOperationBuilder;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.util.GloopUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public abstract class AbstractGloopObjectChange<T extends GloopObjectObservable<?>> extends UIChange {

	protected T gloopObject;

	protected BatchOperationBuilder opBuilder;

	public AbstractGloopObjectChange(BatchOperationBuilder opBuilder, T gloopObject) {
		this.opBuilder = opBuilder;
		this.gloopObject = gloopObject;
	}

	@Override
	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		// A fatal status here makes the refactoring framework refuse to perform the change, so a
		// read-only object is not edited.
		if (GloopUtil.isReadOnly(gloopObject)) {
			return RefactoringStatus.createFatalErrorStatus("Selected Gloop property is readonly");
		}
		return RefactoringStatus.create(Status.OK_STATUS);
	}

	@Override
	public void initializeValidationData(IProgressMonitor pm) {
	}

	@Override
	public Object getModifiedElement() {
		return gloopObject;
	}
}
