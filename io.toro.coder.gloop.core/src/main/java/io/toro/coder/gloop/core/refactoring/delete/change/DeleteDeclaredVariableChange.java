/*
 * A refactoring change that removes one declared variable from its parent context-editing step.
 * isValid blocks the change when that step is read-only. perform does not edit the model itself.
 * Instead it appends a ModifyListOperation over the step's declared-variable list to the shared
 * batch builder, and it returns null, so the LTK keeps no undo change. getModifiedElement reports
 * the variable.
 */
package io.toro.coder.gloop.core.refactoring.delete.change;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.DeclaredVariableObservable;
import io.toro.coder.gloop.core.operation.ModifyListOperation;
import io.toro.coder.gloop.core.util.GloopUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class DeleteDeclaredVariableChange extends Change {
    
    private BatchOperation.BatchOperationBuilder opBuilder;
    private DeclaredVariableObservable declaredVariable;
    
    public DeleteDeclaredVariableChange(BatchOperation.BatchOperationBuilder opBuilder, DeclaredVariableObservable declaredVariable) {
        this.opBuilder = opBuilder;
        this.declaredVariable = declaredVariable;
    }

    @Override
    public String getName() {
        return String.format("Delete declared property '%s' at line %s",
                String.join(".", declaredVariable.getTargetPath()),
                declaredVariable.getParentStep().getLineNumber());
    }

    /**
     * Nothing needs to be captured up front, because isValid reads the step's current read-only
     * state each time it is called.
     */
    @Override
    public void initializeValidationData(IProgressMonitor pm) {
    }

    @Override
    public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
        
        // A read-only parent step yields an error status; any other step yields OK.
        if (GloopUtil.isReadOnly(declaredVariable.getParentStep())) {
            return RefactoringStatus.createErrorStatus("Cannot delete readonly declared properties");
        }
        
        return RefactoringStatus.create(Status.OK_STATUS);
    }

    @Override
    public Change perform(IProgressMonitor pm) throws CoreException {
        opBuilder.addOperation(new ModifyListOperation<>(
                "Delete Declared Properties",
                declaredVariable.getParentStep().getDeclaredVariables(),
                declaredVariable,
                false));
        return null;
    }

    @Override
    public Object getModifiedElement() {
        return declaredVariable;
    }
}
