package io.toro.coder.gloop.core.refactoring.delete;

import io.toro.coder.gloop.core.model.AbstractContextEditingStepObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.delete.change.DeleteUnloadVariableChange;
import io.toro.coder.gloop.core.util.GloopUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

/**
 * Find and delete unload properties that match a deleted object
 */
public class UnloadVariablePathDeleteParticipant extends AbstractDeleteGloopObjectRefactoringParticipant {
    
    @Override
    public String getName() {
        return "Delete unload properties";
    }

    /**
     * Get changes that delete affected unload properties
     * 
     * @param gloopService the service the object belongs to
     * @param step the current step being considered
     * @param path the path of an object that is being deleted
     * @param changes the change list to edit
     * @param pm progress monitor
     */
    @Override
    protected void computeChanges(GloopServiceObservable gloopService, StepObservable<?> step,
            String[] path, CompositeChange changes, IProgressMonitor pm) {

        // Steps other than context-editing ones add no changes here.
        if (step instanceof AbstractContextEditingStepObservable<?>) {
            AbstractContextEditingStepObservable<?> contextStep = (AbstractContextEditingStepObservable<?>) step;
            
            // find unload property
            for (String[] unloadPath : contextStep.getRemovedVariables()) {
                
                // Null entries in the removed list are skipped. Each matching entry gets its own
                // change, so every unload path under the deleted object is removed.
                if (unloadPath != null) {
                    if (GloopUtil.isSubPath(path, unloadPath)) {
                        changes.add(new DeleteUnloadVariableChange(opBuilder, contextStep, unloadPath));
                    }
                }
            }
        }
    }
}
