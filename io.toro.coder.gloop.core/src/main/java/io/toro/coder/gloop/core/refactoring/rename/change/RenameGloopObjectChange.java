/*
 * Queues the rename of the Gloop object itself as a set of its "name" property on the shared batch
 * builder. The builder and the object come from the AbstractGloopObjectChange base class.
 */
package io.toro.coder.gloop.core.refactoring.rename.change;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;
import io.toro.coder.gloop.core.refactoring.AbstractGloopObjectChange;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;

public class RenameGloopObjectChange extends AbstractGloopObjectChange<GloopObjectObservable<?>> {
    
    private String newName;

    public RenameGloopObjectChange(BatchOperation.BatchOperationBuilder opBuilder,
            GloopObjectObservable<?> gloopObject, String newName) {
        super(opBuilder, gloopObject);
        this.newName = newName;
    }

    @Override
    public String getName() {
        return "Rename Gloop Object";
    }

    @Override
    public Change perform(IProgressMonitor pm) throws CoreException {
        // Returning null gives LTK no undo Change; the set operation is only queued on the builder
        // here.
        this.opBuilder.addOperation(GloopOperationFactory.createSetProperty(
                this.gloopObject, "name", this.newName));
        return null;
    }

}
