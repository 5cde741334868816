/*
 * Undoable insertion of one item into an array object's item list at a fixed position. Execute and
 * redo follow one path: set the item's parent, then insert. Undo removes whatever sits at that
 * position and clears the item's parent. Both return the cancel status and change nothing when the
 * object is not an array or the index is out of range.
 */
package io.toro.coder.gloop.core.operation;

import io.toro.coder.gloop.core.model.GloopArrayItem;
import io.toro.coder.gloop.core.model.GloopObjectObservable;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AddArrayItemOperation extends AbstractOperation {

	private GloopObjectObservable<?> parent;
	
	private int index;
	
	private GloopArrayItem item;
	
	public AddArrayItemOperation(GloopObjectObservable<?> parent, int index, GloopArrayItem item) {
		super("Add Element");
		this.parent = parent;
		this.index = index;
		this.item = item;
	}
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return redo(monitor, info);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		if (!parent.isArray()) {
			return Status.CANCEL_STATUS;
		}
		
		List<GloopArrayItem> items = parent.getArrayItems();

		// Index equal to size is allowed and appends: in a 3-item list, index 3 is accepted but 4
		// cancels.
		if (index < 0 || index > items.size()) {
			return Status.CANCEL_STATUS;
		}
		
		item.setParent(parent);
		items.add(index, item);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		if (!parent.isArray()) {
			return Status.CANCEL_STATUS;
		}
		
		List<GloopArrayItem> items = parent.getArrayItems();
		
		// Removal needs an index below size; undo removes by position, so it expects the item
		// still to be there.
		if (index < 0 || index >= items.size()) {
			return Status.CANCEL_STATUS;
		}
		
		item.setParent(null);
		items.remove(index);
		return Status.OK_STATUS;
	}
	
	public GloopArrayItem getItem() {
		return item;
	}

}
