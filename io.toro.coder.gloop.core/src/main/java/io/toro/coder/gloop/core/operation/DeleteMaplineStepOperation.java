/*
 * Undoable removal of a mapline step from a list passed in by the caller. Execute captures the
 * line's parent and position, then redo removes the line and clears its parent; undo restores
 * both. The position and the removal both refer to the passed list, not to a list looked up from
 * the parent.
 */
package io.toro.coder.gloop.core.operation;

import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.MaplineStepObservable;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DeleteMaplineStepOperation extends AbstractOperation {

	private InvokeableObservable<?> parent;
	
	private List<MaplineStepObservable<?>> lines;
	
	private MaplineStepObservable<?> line;
	
	private int index;
	
	public DeleteMaplineStepOperation(List<MaplineStepObservable<?>> lines, MaplineStepObservable<?> line) {
		super(new StringBuilder("Delete ").append(GloopCoreConstants.getStepTypeLabel(line.getType())).toString());
		this.lines = lines;
		this.line = line;
	}
	
	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		// The parent is read before redo clears it, since undo needs it to restore the link.
		this.parent = this.line.getParent();
		// With lines [x, line, y] this records 1, and undo puts the line back between x and y.
		this.index = lines.indexOf(line);
		return redo(monitor, info);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		lines.remove(line);
		line.setParent(null);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {

		line.setParent(parent);
		lines.add(index, line);
		return Status.OK_STATUS;
	}



}
