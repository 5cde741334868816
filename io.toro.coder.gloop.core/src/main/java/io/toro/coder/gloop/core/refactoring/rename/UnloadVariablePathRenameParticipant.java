/*
 * Renames the paths listed as unloaded (removed) variables on context-editing steps when a rename
 * touches them. Each matching entry becomes one RenameUnloadVariablePathChange, which carries both
 * the rewritten path and the original entry so it can find the entry again later.
 */
package io.toro.coder.gloop.core.refactoring.rename;

import io.toro.coder.gloop.core.model.AbstractContextEditingStepObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.RefactoringUtil;
import io.toro.coder.gloop.core.refactoring.rename.change.RenameUnloadVariablePathChange;
import io.toro.coder.gloop.core.util.GloopUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

public class UnloadVariablePathRenameParticipant extends AbstractRenameGloopObjectRefactoringParticipant {

    @Override
    public String getName() {
        return "Rename unload properties paths";
    }
    
    @Override
    public void computeChanges(GloopServiceObservable gloopService, StepObservable<?> step,
            String[] oldPath, String[] newPath, CompositeChange changes, IProgressMonitor pm) {
        // rename all unload properties that match..
        if(step instanceof AbstractContextEditingStepObservable) {
            AbstractContextEditingStepObservable<?> contextStep = (AbstractContextEditingStepObservable<?>) step;
            for(String[] path : contextStep.getRemovedVariables()) {
                // A null entry in the removed-variables list is skipped instead of being passed to
                // GloopUtil.isSubPath.
                if(path != null && GloopUtil.isSubPath(oldPath, path)) {
                    // The original path array is passed along with the new one because the change
                    // finds the entry to replace by comparing contents with it.
                    changes.add(new RenameUnloadVariablePathChange(this.opBuilder,
                            RefactoringUtil.replacePathCopy(path, oldPath, newPath), path, contextStep));
                }
            }
        }
    }

}
