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
    
    private boolean inputPath;
    private String[] newPath;
    
    public RenameIterateStepPathChange(BatchOperation.BatchOperationBuilder opBuilder, boolean inputPath,
            String[] newPath, IterateStepObservable<?> iterateStep) {
        super(opBuilder, iterateStep);
        this.inputPath = inputPath;
        this.newPath = newPath;
    }

    @Override
    public String getName() {
        if(this.newPath != null) {
            return String.format("Rename %s step %s array path at line %s",
                    GloopCoreConstants.getStepTypeLabel(this.step.getType()),
                    this.inputPath ? "input" : "output", this.step.getLineNumber());
        } else {
            return String.format("Clear %s step %s array path at line %s",
                    GloopCoreConstants.getStepTypeLabel(this.step.getType()),
                    this.inputPath ? "input" : "output", this.step.getLineNumber());
        }
    }

    @Override
    public Change perform(IProgressMonitor pm) throws CoreException {
        // The inputPath flag picks which property is written: "inputPath" or "outputPath".
        this.opBuilder.addOperation(GloopOperationFactory.createSetProperty(this.step,
                this.inputPath ? "inputPath" : "outputPath",
                        this.newPath));
        return null;
    }

}
