/*
 * Undoable removal of a property from its model object that also unlinks it from the declared
 * variables when the object's path matches the declared path. Execute records the parent, the
 * property index and, on a path match, the declared-variable index, then runs redo. Undo puts the
 * child back at both recorded positions. getParent falls back to the recorded parent once the
 * child has none.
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

public class DeleteDeclaredGloopObjectOperation extends AbstractOperation {

	private GloopObjectObservable<?> child;
	
	private GloopModelObservable oldParent;
	
	private DeclaredVariableObservable declaredVariable;
	
	private int index;
	
	private int indexDeclared;
	
	public DeleteDeclaredGloopObjectOperation(GloopObjectObservable<?> child, DeclaredVariableObservable declaredVariable) {
		super(new StringBuilder("Delete Declared ").append(GloopCoreConstants.getObjectClassLabel(child.getGloopObject().getClass())).toString());
		this.child = child;
		this.declaredVariable = declaredVariable;
	}
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		// The parent is taken from the child itself, and the cast expects a model observable.
		this.oldParent = (GloopModelObservable) child.getParent();
		GloopModelObservable parent = this.oldParent;
		// -1 marks a child that was not in the declared variables
		indexDeclared = -1;
		
		if (null != parent) {
			// With properties [a, child, b] this records 1, and undo reinserts there.
			index = parent.getProperties().indexOf(child);	
			
			if (Objects.equals(parent.getPath(false), this.declaredVariable.getPathString())) {
				// indexOf gives -1 when the child is not listed, which undo treats like a child
				// with no declared link.
				indexDeclared = declaredVariable.getVariables().indexOf(child);
			}
			
		}
		
		return redo(monitor, info);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		GloopModelObservable parent = getParent();
		
		if (null != parent) {
			// Recording the parent lets undo find it after the child's parent is cleared below.
			this.oldParent = parent;
			parent.getProperties().remove(child);
			if (Objects.equals(parent.getPath(false), this.declaredVariable.getPathString())) {
				declaredVariable.getVariables().remove(child);
				child.setDeclaredParent(null);
			}
		}
		
		// This is cleared only after removal, so getParent above could still read the child's
		// parent.
		child.setParent(null);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {

		GloopModelObservable parent = getParent();
		
		if (null != parent) {
			child.setParent(parent);
			this.oldParent = parent;
			parent.getProperties().add(index, child);
			
			// Reinsertion here depends only on the index recorded in execute, not on a new path
			// comparison.
			if (indexDeclared != -1) {
				declaredVariable.getVariables().add(indexDeclared, child);
				child.setDeclaredParent(declaredVariable);
			}
			
		}

		return Status.OK_STATUS;
	}
	
	private GloopModelObservable getParent() {
		return (GloopModelObservable) (child.getParent() == null ? oldParent : child.getParent());
	}
}
