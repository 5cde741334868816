/*
 * Removes one step from its parent's step list as an undoable operation. execute records the
 * step's position before the first removal and then hands off to redo, so undo can put the step
 * back at that exact position and restore its parent link.
 */
package io.toro.coder.gloop.core.operation;

import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.util.GloopUtil;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Operation that can delete specified child step.
 *
 */
public class DeleteStepOperation extends AbstractOperation {
	private InvokeableObservable<?> parent;
	private StepObservable<?> child;
	private int index;
	
	public DeleteStepOperation(InvokeableObservable<?> parent, StepObservable<?> child) {
		super("Delete "+ GloopCoreConstants.getStepTypeLabel(child.getType()));
		this.parent = parent;
		this.child = child;
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// The position is captured only once, before anything is removed, so every later undo
		// reinserts at the same place no matter how many redo/undo cycles have run.
		index = GloopUtil.getSteps(parent).indexOf(child);
		return redo(monitor, info);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		GloopUtil.getSteps(parent).remove(child);
		// The parent link is cleared after the list removal, and undo reverses both steps in the
		// opposite order.
		child.setParent(null);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		child.setParent(parent);
		GloopUtil.getSteps(parent).add(index, child);
		return Status.OK_STATUS;
	}
}
