/*
 * Undoable addition of a property to a model object at a chosen position. Execute and redo perform
 * the same insertion. Undo clears the child's parent and removes the child from the parent's
 * properties by element.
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

public class AddGloopObjectOperation extends AbstractOperation {
	
	private GloopModelObservable parent;
	
	private GloopObjectObservable<?> child;
	
	private int index;
	
	public AddGloopObjectOperation(GloopModelObservable parent, GloopObjectObservable<?> child, int index) {
		super(new StringBuilder("Add ").append(GloopCoreConstants.getObjectClassLabel(child.getGloopObject().getClass())).toString());
		this.parent = parent;
		this.child = child;
		this.index = index;
	}
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		// A reference property only takes new children when extra properties are allowed;
		// otherwise nothing changes and the cancel status is returned.
		if (parent.isReferenceProperty() && !parent.isAllowExtraProperties()) {
			return Status.CANCEL_STATUS;
		}
		
		child.setParent(parent);
		
		// An index of -1, or one at or beyond the current size, appends; index 0 of 3 properties
		// puts the child first.
		if ((index != -1) && (index < parent.getProperties().size())) {
			parent.getProperties().add(index, child);
		} else {
			parent.getProperties().add(child);
		}

		return Status.OK_STATUS;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return execute(monitor, info);
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		child.setParent(null);
		parent.getProperties().remove(child);
		return Status.OK_STATUS;
	}
	
	public GloopObjectObservable<?> getAddedChild() {
		return child;
	}

}
