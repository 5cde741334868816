/*
 * Removes one path from a context-editing step's list of removed variables by queuing a
 * ModifyListOperation on the shared batch builder. Nothing changes until that batch runs, and
 * perform returns null, so no undo change is kept.
 */
package io.toro.coder.gloop.core.refactoring.delete.change;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.AbstractContextEditingStepObservable;
import io.toro.coder.gloop.core.operation.ModifyListOperation;
import io.toro.coder.gloop.core.refactoring.AbstractStepChange;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;

/**
 * Delete an unload property
 */
public class DeleteUnloadVariableChange extends AbstractStepChange<AbstractContextEditingStepObservable<?>> {
    
    private String[] unloadPath;
    
    public DeleteUnloadVariableChange(BatchOperation.BatchOperationBuilder opBuilder,
            AbstractContextEditingStepObservable<?> contextStep,
            String[] unloadPath) {
        super(opBuilder, contextStep);
        this.unloadPath = unloadPath;
    }

    @Override
    public String getName() {
        return String.format("Delete unload property '%s' at line %s",
                String.join(".", unloadPath),
                step.getLineNumber());
    }

    @Override
    public Change perform(IProgressMonitor pm) throws CoreException {
        // Arrays use identity equals, so the list entry is matched with an Arrays.equals
        // predicate. For example, a stored ["a","b"] matches unloadPath ["a","b"] even when it is
        // a different array object.
        opBuilder.addOperation(new ModifyListOperation<>(
                "Delete Unload Property",
                step.getRemovedVariables(),
                unloadPath,
                false,
                (path) -> Arrays.equals(path, unloadPath)));
        return null;
    }
}
