/*
 * Queues new from and/or to paths for one map line as part of a rename. A null path means that
 * side is left as it is, so one change can set one side or both. The line and the shared builder
 * come from AbstractStepChange.
 */
package io.toro.coder.gloop.core.refactoring.rename.change;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.MaplineStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;
import io.toro.coder.gloop.core.refactoring.AbstractStepChange;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;

public class RenameMaplineStepPathChange extends AbstractStepChange<MaplineStepObservable<?>> {
    
    private String[] newFromPath;
    private String[] newToPath;
    
    public RenameMaplineStepPathChange(BatchOperation.BatchOperationBuilder opBuilder, String[] newFromPath,
            String[] newToPath, MaplineStepObservable<?> line) {
        super(opBuilder, line);
        this.newFromPath = newFromPath;
        this.newToPath = newToPath;
    }

    @Override
    public String getName() {
        // The label shows the line's current from/to text and the line number of its parent, which
        // this code casts to StepObservable.
        return String.format("Rename %s %s at line %s",
                GloopCoreConstants.getStepTypeLabel(this.step.getType()),
                this.step.getFromToString(), ((StepObservable<?>) this.step.getParent()).getLineNumber());
    }

    @Override
    public Change perform(IProgressMonitor pm) throws CoreException {
        // When both paths are given, two separate operations are queued, with "from" first.
        if(this.newFromPath != null)
            this.opBuilder.addOperation(GloopOperationFactory.createSetProperty(this.step, "from", this.newFromPath));
        if(this.newToPath != null)
            this.opBuilder.addOperation(GloopOperationFactory.createSetProperty(this.step, "to", this.newToPath));
        return null;
    }

}
