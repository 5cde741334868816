/*
 * Queues a new target path for one declared variable as part of a rename. perform adds a set of
 * the "targetPath" property to the shared batch builder and returns null, so LTK receives no undo
 * Change from it. isValid always reports OK and there is no validation state to set up.
 */
package io.toro.coder.gloop.core.refactoring.rename.change;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.DeclaredVariableObservable;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class RenameDeclaredVariablePathChange extends Change {
    
    /**
     * The shared builder that perform adds its operation to; this is the batch that ends up
     * applying the rename.
     */
    private BatchOperation.BatchOperationBuilder opBuilder;
    /**
     * The full replacement target path, already computed by the participant that created this
     * change.
     */
    private String[] newPath;
    private DeclaredVariableObservable declaredVariable;
    
    public RenameDeclaredVariablePathChange(BatchOperation.BatchOperationBuilder opBuilder,
            String[] newPath, DeclaredVariableObservable declaredVariable) {
        this.opBuilder = opBuilder;
        this.newPath = newPath;
        this.declaredVariable = declaredVariable;
    }

    @Override
    public String getName() {
        // The label reads the target path at the time it is asked for, so before the batch runs it
        // shows the path that is about to be replaced.
        return String.format("Rename declared property path '%s' at line %s",
                String.join(".", this.declaredVariable.getTargetPath()), this.declaredVariable.getParentStep().getLineNumber());
    }

    @Override
    public void initializeValidationData(IProgressMonitor pm) {}

    @Override
    public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
        return RefactoringStatus.create(Status.OK_STATUS);
    }

    @Override
    public Change perform(IProgressMonitor pm) throws CoreException {
        // Only the operation is queued here; the variable keeps its old target path until the
        // batch executes.
        this.opBuilder.addOperation(GloopOperationFactory.createSetProperty(
                this.declaredVariable, "targetPath", this.newPath));
        return null;
    }

    @Override
    public Object getModifiedElement() {
        return this.declaredVariable;
    }

}
