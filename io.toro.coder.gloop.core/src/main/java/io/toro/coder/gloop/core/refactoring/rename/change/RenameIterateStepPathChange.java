/*
 * Turns a rename refactoring's computed path into a queued property-set operation on one iterate
 * step. The constructor fixes which side, input or output, and the new value. perform adds a
 * single operation to the shared batch builder instead of editing the step directly. getName
 * builds the preview label from the step's type label and line number.
 */
package io.toro.coder.gloop.core.refactoring.rename.change;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.IterateStepObservable;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;
import io.toro.coder.gloop.core.refactoring.AbstractStepChange;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;

/**
 * Sets or clears an iterate step's input or output array path. A null new path clears it, and the
 * label then reads "Clear".
 */
public class RenameIterateStepPathChange extends AbstractStepChange<IterateStepObservable<?>> {
    
    /**
     * True targets the input array path and false the output one; both getName and perform read
     * it.
     */
    private boolean isInputPath;
    private String[] newPath;
    
    public RenameIterateStepPathChange(BatchOperation.BatchOperationBuilder opBuilder, boolean isInputPath,
            String[] newPath, IterateStepObservable<?> iterateStep) {
        super(opBuilder, iterateStep);
        this.isInputPath = isInputPath;
        this.newPath = newPath;
    }

    @Override
    public String getName() {
        if(this.newPath != null) {
            return String.format("Rename %s step %s array path at line %s",
                    GloopCoreConstants.getStepTypeLabel(this.step.getType()),
                    this.isInputPath ? "input" : "output", this.step.getLineNumber());
        } else {
            return String.format("Clear %s step %s array path at line %s",
                    GloopCoreConstants.getStepTypeLabel(this.step.getType()),
                    this.isInputPath ? "input" : "output", this.step.getLineNumber());
        }
    }

    @Override
    public Change perform(IProgressMonitor pm) throws CoreException {
        // The isInputPath flag picks which property is written: "inputPath" or "outputPath".
        this.opBuilder.addOperation(GloopOperationFactory.createSetProperty(this.step,
                this.isInputPath ? "inputPath" : "outputPath",
                        this.newPath));
        // Returning null gives the refactoring framework no undo change from this object.
        return null;
    }

}
