/*
 * Replaces one entry in a context-editing step's list of removed (unloaded) variables with its
 * renamed path. perform queues a ReplaceListElementOperation on the shared builder; the operation
 * finds the entry that has the same contents as the path recorded when the change was created.
 */
package io.toro.coder.gloop.core.refactoring.rename.change;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.AbstractContextEditingStepObservable;
import io.toro.coder.gloop.core.operation.ReplaceListElementOperation;
import io.toro.coder.gloop.core.refactoring.AbstractStepChange;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;

public class RenameUnloadVariablePathChange extends AbstractStepChange<AbstractContextEditingStepObservable<?>> {
    
    private String[] newPath;
    /**
     * The entry as it stood when the change was created; it is used to find the entry in the list
     * and in the label.
     */
    private String[] unloadPath;
    
    public RenameUnloadVariablePathChange(BatchOperation.BatchOperationBuilder opBuilder,
            String[] newPath, String[] unloadPath,
            AbstractContextEditingStepObservable<?> contextStep) {
        super(opBuilder, contextStep);
        this.newPath = newPath;
        this.unloadPath = unloadPath;
    }

    @Override
    public String getName() {
        return String.format("Rename unload property path '%s' at line %s",
                String.join(".", this.unloadPath), this.step.getLineNumber());
    }

    @Override
    public Change perform(IProgressMonitor pm) throws CoreException {
        // Arrays.equals matches entries by their contents, so an equal array stored in the list is
        // still found even if it is not the same object as unloadPath.
        this.opBuilder.addOperation(new ReplaceListElementOperation<>("Set Unload Property",
                this.step.getRemovedVariables(), this.newPath, path -> Arrays.equals(path, this.unloadPath)));
        return null;
    }

}
