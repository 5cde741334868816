/*
 * Queues the deletion of one step or map line onto a shared batch operation builder instead of
 * editing the model directly. perform only records the operation and returns null, so the LTK
 * keeps no undo change. The preview name combines the step type label, the from/to text for map
 * lines, and a line number.
 */
package io.toro.coder.gloop.core.refactoring.delete.change;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.GloopCoreConstants;
import io.toro.coder.gloop.core.model.MaplineStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;
import io.toro.coder.gloop.core.refactoring.AbstractStepChange;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;

/**
 * Delete a step
 */
public class DeleteStepChange extends AbstractStepChange<StepObservable<?>> {
    
    public DeleteStepChange(BatchOperation.BatchOperationBuilder opBuilder, StepObservable<?> line) {
        super(opBuilder, line);
    }

    @Override
    public String getName() {
        return String.format("Delete %s at line %s", getStepLabel(), getLineNumber());
    }

    @Override
    public Change perform(IProgressMonitor pm) throws CoreException {
        
        // Map lines get their own delete operation; every other step type uses the generic step
        // deletion.
        if (step instanceof MaplineStepObservable) {
            // delete the line
            opBuilder.addOperation(GloopOperationFactory.createDeleteMaplineStep(
                    (MaplineStepObservable<?>) step));
        }
        else {
            opBuilder.addOperation(GloopOperationFactory.createDeleteStep(step));
        }
        
        return null;
    }
    
    /**
     * For a map line the type label gets the line's from/to text appended, so two lines of the
     * same step can be told apart in the preview.
     */
    private String getStepLabel() {
        String label = GloopCoreConstants.getStepTypeLabel(step.getType());
        
        if (step instanceof MaplineStepObservable) {
            MaplineStepObservable<?> line = (MaplineStepObservable<?>) step;
            label += " " + line.getFromToString();
        }
        
        return label;
    }
    
    private int getLineNumber() {
        if (step instanceof MaplineStepObservable) {
            return ((StepObservable<?>) step.getParent()).getLineNumber();
        }
        return step.getLineNumber();
    }
    
}
