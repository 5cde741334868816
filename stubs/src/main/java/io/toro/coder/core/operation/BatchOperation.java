/*
 * Replacement of the IDE core's BatchOperation (io.toro.coder.core), written from the plug-in's
 * calls: one undoable operation made of several, executed and redone in order, undone in reverse.
 * If one of them fails, the ones already done are rolled back and its status is returned.
 */
package io.toro.coder.core.operation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BatchOperation extends AbstractOperation {
	private final List<IUndoableOperation> operations;

	private BatchOperation(String label, List<IUndoableOperation> operations) {
		super(label);
		this.operations = operations;
	}

	@Override
	public boolean canExecute() {
		return operations.stream().allMatch(IUndoableOperation::canExecute);
	}

	@Override
	public boolean canUndo() {
		return operations.stream().allMatch(IUndoableOperation::canUndo);
	}

	@Override
	public boolean canRedo() {
		return operations.stream().allMatch(IUndoableOperation::canRedo);
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return forward(false, monitor, info);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return forward(true, monitor, info);
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return backward(operations.size(), monitor, info);
	}

	private IStatus forward(boolean redo, IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		for (int i = 0; i < operations.size(); i++) {
			IUndoableOperation operation = operations.get(i);
			IStatus status;
			try {
				status = redo ? operation.redo(monitor, info) : operation.execute(monitor, info);
			} catch (ExecutionException | RuntimeException e) {
				backward(i, monitor, info);
				throw e;
			}
			if (!status.isOK()) {
				backward(i, monitor, info);
				return status;
			}
		}
		return Status.OK_STATUS;
	}

	private IStatus backward(int count, IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		for (int i = count - 1; i >= 0; i--) {
			IStatus status = operations.get(i).undo(monitor, info);
			if (!status.isOK()) {
				return status;
			}
		}
		return Status.OK_STATUS;
	}

	public static class BatchOperationBuilder {
		private final String label;
		private final List<IUndoableOperation> operations = new ArrayList<>();

		public BatchOperationBuilder(String label) {
			this.label = label;
		}

		/* A null operation (nothing to do) is skipped. */
		public BatchOperationBuilder addOperation(IUndoableOperation operation) {
			if (operation != null) {
				operations.add(operation);
			}
			return this;
		}

		public BatchOperation build() {
			return new BatchOperation(label, new ArrayList<>(operations));
		}
	}
}
