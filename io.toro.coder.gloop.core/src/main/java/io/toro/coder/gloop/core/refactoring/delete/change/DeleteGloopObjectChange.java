/*
 * Queues the deletion of one Gloop object onto the batch builder held by AbstractGloopObjectChange
 * and picks the delete operation by whether the object is declared. The work happens in performUI,
 * which only records the operation and returns null, so no undo change is kept here.
 */
package io.toro.coder.gloop.core.refactoring.delete.change;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.AbstractContextEditingStepObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;
import io.toro.coder.gloop.core.refactoring.AbstractGloopObjectChange;

import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;

/**
 * Delete a Gloop object
 */
public class DeleteGloopObjectChange extends AbstractGloopObjectChange<GloopObjectObservable<?>> {
    
    public DeleteGloopObjectChange(BatchOperation.BatchOperationBuilder opBuilder, GloopObjectObservable<?> gloopObject) {
        super(opBuilder, gloopObject);
    }

    @Override
    public String getName() {
        return "Delete Gloop Object";
    }

    @Override
    protected Change performUI(IProgressMonitor pm) throws CoreException {
        
        // A declared object is deleted through the context step that owns its declaring variable,
        // and is passed as a one-element list. Any other object uses the plain object deletion.
        // This branch relies on getDeclaredParent being non-null whenever isDeclared is true.
        if (gloopObject.isDeclared()) {
            // declared property
            AbstractContextEditingStepObservable<?> contextStep = gloopObject.getDeclaredParent().getParentStep();
            opBuilder.addOperation(GloopOperationFactory.createDeleteDeclaredGloopObject(contextStep,
                    Collections.singletonList(gloopObject)));
        }
        
        else {
            opBuilder.addOperation(GloopOperationFactory.createDeleteGloopObject(gloopObject));
        }
        
        return null;
    }
}
