/*
 * Undoable removal of a property from a given model object. Execute records the child's index
 * among the parent's properties, then redo removes the child and clears its parent. Undo restores
 * the parent link and reinserts the child at that index.
 */
package io.toro.coder.gloop.core.operation;

import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DeleteGloopObjectOperation extends AbstractOperation {

	private GloopModelObservable parent;
	
	private GloopObjectObservable<?> child;
	
	private int index;
	
	public DeleteGloopObjectOperation(GloopModelObservable parent, GloopObjectObservable<?> child) {
		super(new StringBuilder("Delete ").append(GloopCoreConstants.getObjectClassLabel(child.getGloopObject().getClass())).toString());
		this.parent = parent;
		this.child = child;
	}
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		// The index is taken only here, so every undo restores the original position, for example
		// 2 when the child was third.
		index = parent.getProperties().indexOf(child);
		
		return redo(monitor, info);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		parent.getProperties().remove(child);
		child.setParent(null);
		
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		child.setParent(parent);
		// The list must hold at least index entries when undo runs for this insert position to be
		// valid.
		parent.getProperties().add(index, child);
		
		
		return Status.OK_STATUS;
	}



}
