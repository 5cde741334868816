/*
 * Same pattern as the single-object change base, but for a list of Gloop objects that one change
 * edits together; validation walks the list and fails on the first read-only entry.
 */
package io.toro.coder.gloop.core.refactoring;

import io.toro.coder.core.operation.BatchOperation.BatchOperationBuilder;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.util.GloopUtil;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public abstract class AbstractMultiGloopObjectChange<T extends GloopObjectObservable<?>> extends UIChange {

	protected List<T> gloopObjects;

	protected BatchOperationBuilder opBuilder;

	public AbstractMultiGloopObjectChange(BatchOperationBuilder opBuilder, List<T> gloopObjects) {
		this.opBuilder = opBuilder;
		this.gloopObjects = gloopObjects;
	}

	@Override
	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		// Stops at the first read-only object, so the message names only that one path; an empty
		// list passes as OK.
		for (GloopObjectObservable<?> gloopObject : gloopObjects) {
			if (GloopUtil.isReadOnly(gloopObject)) {
				return RefactoringStatus
						.createFatalErrorStatus(String.format("Selected Gloop property '%s' is readonly", gloopObject.getPath(false)));
			}
		}
		return RefactoringStatus.create(Status.OK_STATUS);
	}

	@Override
	public void initializeValidationData(IProgressMonitor pm) {
	}

	@Override
	public Object getModifiedElement() {
		// Returns the list itself rather than one object, so callers of getModifiedElement must
		// expect a List.
		return gloopObjects;
	}
}
