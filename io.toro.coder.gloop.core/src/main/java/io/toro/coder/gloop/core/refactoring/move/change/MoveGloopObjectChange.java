/*
 * Moves ordinary Gloop objects to a new parent model by adding a single move-objects operation to
 * the batch builder held by the AbstractMultiGloopObjectChange base. One operation covers the
 * whole list rather than one per object.
 */
package io.toro.coder.gloop.core.refactoring.move.change;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;
import io.toro.coder.gloop.core.refactoring.AbstractMultiGloopObjectChange;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;

public class MoveGloopObjectChange
		extends AbstractMultiGloopObjectChange<GloopObjectObservable<?>> {

	private GloopModelObservable newParent;

	public MoveGloopObjectChange(BatchOperation.BatchOperationBuilder opBuilder,
			List<GloopObjectObservable<?>> gloopObjects,
			GloopModelObservable newParent) {
		super(opBuilder, gloopObjects);
		this.newParent = newParent;
	}

	@Override
	public String getName() {
		return "Move Gloop Object(s)";
	}

	@Override
	public Change performUI(IProgressMonitor pm) throws CoreException {
		// Only queues the operation, so nothing in the model changes until the batch runs. The
		// null return gives LTK no undo change.
		this.opBuilder.addOperation(GloopOperationFactory
				.createMoveGloopObjects(newParent, gloopObjects, newParent));
		return null;
	}

}
