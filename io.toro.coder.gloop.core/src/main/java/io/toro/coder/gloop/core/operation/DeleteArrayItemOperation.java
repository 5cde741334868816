/*
 * Undoable removal of one item from an array object. Execute records the item's position and then
 * runs redo, which removes the item and clears its parent; undo restores the parent and reinserts
 * the item at the recorded position.
 */
package io.toro.coder.gloop.core.operation;

import io.toro.coder.gloop.core.model.GloopArrayItem;
import io.toro.coder.gloop.core.model.GloopObjectObservable;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DeleteArrayItemOperation extends AbstractOperation {

	private GloopObjectObservable<?> parent;
	
	private GloopArrayItem item;
	
	private int index;
	
	public DeleteArrayItemOperation(GloopObjectObservable<?> parent, GloopArrayItem item) {
		super("Delete Element");
		this.parent = parent;
		this.item = item;
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		// This array check runs only in execute and happens before any position is recorded.
		if (!parent.isArray()) {
			return Status.CANCEL_STATUS;
		}
		// The position is taken once, before removal, so undo can put the item back where it was,
		// such as index 2 in a 4-item list.
		this.index = parent.getArrayItems().indexOf(item);
		return redo(monitor, info);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		parent.getArrayItems().remove(item);
		item.setParent(null);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		item.setParent(parent);
		parent.getArrayItems().add(index, item);
		return Status.OK_STATUS;
	}



}
