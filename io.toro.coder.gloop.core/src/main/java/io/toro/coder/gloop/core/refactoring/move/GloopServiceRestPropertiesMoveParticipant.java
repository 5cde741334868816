/*
 * Updates a Gloop service's REST body parameter and URL path parameters when top-level input
 * properties are moved out of the service's input model. The list-level computeChanges is
 * overridden, so no steps are visited, and the per-step hook stays empty. The target invokeable is
 * found from the first moved object, and newParent is set by createChange before this method runs.
 */
package io.toro.coder.gloop.core.refactoring.move;

import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.RefactoringUtil;
import io.toro.coder.gloop.core.refactoring.rename.change.RenameGloopServiceBodyParameterChange;
import io.toro.coder.gloop.core.refactoring.rename.change.RenameGloopServiceUrlPathParameterChange;
import io.toro.coder.gloop.core.util.GloopUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

/**
 * Update Gloop service REST properties affected by a move refactoring operation
 */
public class GloopServiceRestPropertiesMoveParticipant
        extends AbstractMoveGloopObjectRefactoringParticipant {
    
    @Override
    public String getName() {
        return "Move Gloop Service REST properties";
    }
    
    @Override
    protected void computeChanges(List<String[]> oldPaths, String[] newParentPath, CompositeChange changes, IProgressMonitor pm) {
        InvokeableObservable<?> target = RefactoringUtil.getTargetInvokeable(gloopObjects.get(0));
        
        if (target == null) {
            // cannot find target
            return;
        }
        
        GloopServiceObservable gloopService = GloopUtil.getGloopService(target);
        
        // A move whose destination is the input model itself needs no change. Otherwise only moved
        // objects whose direct parent is the input model are counted, so moving top-level input
        // "id" into a nested model gives names ["id"].
        if (gloopService.getInputModel() == newParent) {
            // moved within the input model
            return;
        }
        
        // affected properties
        List<String> names = gloopObjects.stream()
                .filter((gloopObject) -> gloopObject.getParent() == gloopService.getInputModel())
                .map(GloopObjectObservable::getName)
                .collect(Collectors.toList());
        
        // body parameter
        if (StringUtils.isNotBlank(gloopService.getBodyParameter())) {
            // At most one body-parameter change is queued, since the loop breaks at the first name
            // equal to the body parameter; the change is built with null as its final argument.
            for (String name : names) {
                
                if (name.equals(gloopService.getBodyParameter())) {
                    changes.add(new RenameGloopServiceBodyParameterChange(
                            opBuilder,
                            gloopService,
                            name,
                            null));
                    break;
                }
            }
        }
        
        // url paths
        if (gloopService.getUrlPaths() != null && !gloopService.getUrlPaths().isEmpty()) {
            // Only the first URL path is inspected. A name counts when its braced form appears,
            // e.g. "id" matches "/users/{id}" but not "/users/id", and one change is queued per
            // matching name.
            String urlPath = gloopService.getUrlPaths().get(0);
            
            for (String name : names) {
                String targetProperty = String.format("{%s}", name);
                
                if (urlPath.contains(targetProperty)) {
                    changes.add(new RenameGloopServiceUrlPathParameterChange(
                            opBuilder,
                            gloopService,
                            name,
                            null));
                }
            }
        }
    }
    
    /**
     * Left empty because this class's overriding list-level computeChanges never visits steps, so
     * this hook is not reached from here.
     */
    @Override
    protected void computeChanges(GloopServiceObservable gloopService, StepObservable<?> step, String[] oldPath,
            String[] newPath, CompositeChange changes, IProgressMonitor pm) {
        // not required
    }
}
