/*
 * Replacement of the IDE core's BatchOperation (io.toro.coder.core), written from the plug-in's
 * calls: one undoable operation made of several, executed and redone in order, undone in reverse.
 * If one of them fails, the ones already done are rolled back and its status is returned. One that
 * cancels had nothing to do: it is skipped, and neither undone nor redone; if all cancel, so does the batch.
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
	private final List<IUndoableOperation> done = new ArrayList<>();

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
		return backward(monitor, info);
	}

	private IStatus forward(boolean redo, IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		List<IUndoableOperation> todo = redo ? new ArrayList<>(done) : operations;
		done.clear();
		for (IUndoableOperation operation : todo) {
			IStatus status;
			try {
				status = redo ? operation.redo(monitor, info) : operation.execute(monitor, info);
			} catch (ExecutionException | RuntimeException e) {
				backward(monitor, info);
				throw e;
			}
			if (status.getSeverity() == IStatus.CANCEL) {
				continue;
			}
			if (!status.isOK()) {
				backward(monitor, info);
				return status;
			}
			done.add(operation);
		}
		return done.isEmpty() && !todo.isEmpty() ? Status.CANCEL_STATUS : Status.OK_STATUS;
	}

	private IStatus backward(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		for (int i = done.size() - 1; i >= 0; i--) {
			IStatus status = done.get(i).undo(monitor, info);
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
