/*
 * Undoable addition of a step under an invokeable parent. GloopUtil.getSteps is called on every
 * run, so redo and undo act on the parent's current list. Redo sets the parent before inserting;
 * undo clears the parent and removes the step.
 */
package io.toro.coder.gloop.core.operation;

import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.util.GloopUtil;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AddStepOperation extends AbstractOperation {

	private InvokeableObservable<?> parent;
	
	private StepObservable<?> child;
	
	private int index;
	
	public AddStepOperation(InvokeableObservable<?> parent, StepObservable<?> child, int index) {
		super(new StringBuilder("Add ").append(GloopCoreConstants.getStepTypeLabel(child.getType())).toString());
		this.parent = parent;
		this.child = child;
		this.index = index;
	}
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return redo(monitor, info);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		child.setParent(parent);
		
		List<StepObservable<?>> steps = GloopUtil.getSteps(parent);
		
		// An index of -1, or one at or past the end, appends: with steps [a, b], index 1 gives [a,
		// child, b] and index 5 gives [a, b, child].
		if ((index != -1) && (index < steps.size())) {
			steps.add(index, child);
		} else {
			steps.add(child);
		}

		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		child.setParent(null);
		
		List<StepObservable<?>> steps = GloopUtil.getSteps(parent);
		// Removing by element rather than by stored index still finds the step if others were
		// inserted before it after redo.
		steps.remove(child);
			
		return Status.OK_STATUS;
	}
	
	public StepObservable<?> getAddedStep() {
		return child;
	}

}
