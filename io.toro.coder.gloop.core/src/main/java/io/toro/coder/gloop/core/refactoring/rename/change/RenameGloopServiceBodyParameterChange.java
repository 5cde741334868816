/*
 * Renames or deletes a service's body parameter by queuing a set of its "bodyParameter" property
 * on the shared batch builder. A null new name means delete: getName then reads "Delete", and
 * perform sets the property to null. isValid always reports OK.
 */
package io.toro.coder.gloop.core.refactoring.rename.change;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class RenameGloopServiceBodyParameterChange extends Change {
    
    private BatchOperation.BatchOperationBuilder opBuilder;
    private GloopServiceObservable gloopService;
    /**
     * Used only in the label shown to the user; perform does not read it.
     */
    private String oldPropertyName;
    /**
     * Null means the body parameter is removed rather than renamed.
     */
    private String newPropertyName;
    
    public RenameGloopServiceBodyParameterChange(BatchOperation.BatchOperationBuilder opBuilder,
            GloopServiceObservable gloopService, String oldPropertyName, String newPropertyName) {
        this.opBuilder = opBuilder;
        this.gloopService = gloopService;
        this.oldPropertyName = oldPropertyName;
        this.newPropertyName = newPropertyName;
    }

    @Override
    public String getName() {
        return String.format("%s body parameter '%s'",
                this.newPropertyName == null ? "Delete" : "Rename", this.oldPropertyName);
    }
    
    @Override
    public void initializeValidationData(IProgressMonitor pm) {}

    @Override
    public RefactoringStatus isValid(IProgressMonitor pm)
            throws CoreException, OperationCanceledException {
        return RefactoringStatus.create(Status.OK_STATUS);
    }

    @Override
    public Change perform(IProgressMonitor pm) throws CoreException {
        // The property is replaced outright with the new name, or cleared when newPropertyName is
        // null.
        this.opBuilder.addOperation(GloopOperationFactory.createSetProperty(
                this.gloopService, "bodyParameter", this.newPropertyName));
        return null;
    }

    @Override
    public Object getModifiedElement() {
        return this.gloopService;
    }

}
