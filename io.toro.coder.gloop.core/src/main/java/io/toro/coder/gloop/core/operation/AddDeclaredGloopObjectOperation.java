/*
 * Undoable addition of a property to a model object that also registers the property among the
 * declared variables when the object's path matches the declared variable's path. The parent is
 * read from the child on each run and falls back to the last one recorded, so redo after undo
 * finds where to reinsert. Execute runs the same code as redo.
 */
package io.toro.coder.gloop.core.operation;

import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.DeclaredVariableObservable;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;

import java.util.Objects;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AddDeclaredGloopObjectOperation extends AbstractOperation {

	private GloopObjectObservable<?> child;
	
	private GloopModelObservable oldParent;
	
	private DeclaredVariableObservable declaredVariable;
	
	private int index;
	
	public AddDeclaredGloopObjectOperation(GloopModelObservable parent, GloopObjectObservable<?> child, DeclaredVariableObservable declaredVariable, int index) {
		super(new StringBuilder("Declare ").append(GloopCoreConstants.getObjectClassLabel(child.getGloopObject().getClass())).toString());
		this.oldParent = parent;
		this.child = child;
		this.index = index;
		this.declaredVariable = declaredVariable;
	}
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return redo(monitor, info);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		GloopModelObservable parent = getParent();

		if (null != parent) {
			child.setParent(parent);
			this.oldParent = parent;
			// An index of -1, or one at or past the end, appends: with 2 properties, index 1
			// inserts between them while index 2 appends.
			if ((index != -1) && (index < parent.getProperties().size())) {
				parent.getProperties().add(index, child);
			} else {
				parent.getProperties().add(child);
			}
			
			// Only when the parent's path equals the declared path string is the child linked both
			// ways; Objects.equals also counts two nulls as equal.
			if (Objects.equals(parent.getPath(false), this.declaredVariable.getPathString())) {
				declaredVariable.getVariables().add(child);
				child.setDeclaredParent(declaredVariable);
			}
			
		}

		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		GloopModelObservable parent = getParent();
		
		if (null != parent) {
			this.oldParent = parent;
			child.setParent(null);
			// Removal is by element, not by the stored index, so the child is found wherever it
			// now sits.
			parent.getProperties().remove(child);
			
			if (Objects.equals(parent.getPath(false), this.declaredVariable.getPathString())) {
				declaredVariable.getVariables().remove(child);
				child.setDeclaredParent(null);
			}
			
		}
			
		return Status.OK_STATUS;
	}
	
	public GloopObjectObservable<?> getAddedChild() {
		return child;
	}
	
	private GloopModelObservable getParent() {
		// When the child has no parent, as after undo, the recorded oldParent is used; otherwise
		// the child's parent is cast to a model observable.
		return child.getParent() == null ? oldParent : (GloopModelObservable) child.getParent();
	}
}
