package io.toro.coder.gloop.core.refactoring.move;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.RefactoringUtil;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.gloop.resolver.GloopResolver;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.MoveParticipant;
import org.eclipse.ui.PlatformUI;

/**
 * Find and modify Gloop/Map lines affected by a move refactoring operation
 */
public abstract class AbstractMoveGloopObjectRefactoringParticipant
        extends MoveParticipant {
    
    protected List<GloopObjectObservable<?>> gloopObjects;
    protected GloopModelObservable newParent;
    protected BatchOperation.BatchOperationBuilder opBuilder;
    protected GloopResolver gloopResolver;

    /**
     * Initialise participant with data from the processor
     * 
     * @param element the element that this participant was loaded for
     * @return true if this participant is capable of performing the operation
     */
    @Override
    protected boolean initialize(Object element) {
        
        // Only the Gloop move processor supplies the objects, builder and resolver. Without a
        // batch builder the participant declines to take part.
        if (getProcessor() instanceof MoveGloopObjectProcessor) {
            MoveGloopObjectProcessor processor = (MoveGloopObjectProcessor) getProcessor();
            this.gloopObjects = processor.getGloopObjects();
            this.opBuilder = processor.getBatchOperationBuilder();
            this.gloopResolver = processor.getGloopResolver();
            
            if (opBuilder != null) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Check whether selected objects are reference properties
     */
    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm,
            CheckConditionsContext context) throws OperationCanceledException {
        
        if (opBuilder == null) {
            // should have been checked earlier
            RefactoringStatus.createErrorStatus("BatchOperationBuilder is required");
        }
        
        // A single reference property among the moved objects stops the whole refactoring with a
        // fatal error.
        for (GloopObjectObservable<?> gloopObject : gloopObjects) {
            if (gloopObject.isReferenceProperty()) {
                return RefactoringStatus.createFatalErrorStatus(String.format(
                        "'%s' is a reference property, cannot be modified",
                        gloopObject.getPath(false)));
            }
        }
        
        return RefactoringStatus.create(Status.OK_STATUS);
    }
    
    /**
     * Get changes from selected and affected objects, steps and services
     */
    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
        CompositeChange changes = new CompositeChange(getName());
        
        // the old path
        List<String[]> oldPaths = gloopObjects.stream()
                .map(gloopObject -> gloopObject.getPath(false).split("\\."))
                .collect(Collectors.toList());
        
        // the new path
        this.newParent = (GloopModelObservable) getArguments().getDestination();
        // Moving into the root model leaves the parent path empty, so the new path is just the
        // object's name. For example, "a.b.c" moved to root gives ["c"], and moved under "x.y"
        // gives ["x", "y", "c"].
        String[] newParentPath = new String[0];
        GloopModelObservable rootModel = GloopUtil.getRootModel(newParent);
        
        if (rootModel != newParent) {
            newParentPath = newParent.getPath(false).split("\\.");
        }
        
        // The realm of the first object's array items decides the thread. syncExec blocks until
        // computeChanges finishes on the UI thread, so the change list is complete before it is
        // checked below.
        if (gloopObjects.get(0).getArrayItems().getRealm().isCurrent()) {
            computeChanges(oldPaths, newParentPath, changes, pm);
        }
        else {
            // run on the UI thread when outside the model's realm
            String[] parentPath = newParentPath;
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                computeChanges(oldPaths, parentPath, changes, pm);
            });
        }
        
        // An empty composite is reported as no change at all.
        if (changes.getChildren().length == 0) {
            return null;
        }
        
        return changes;
    }

    /**
     * Compute changes from selected and affected objects, steps and services
     * 
     * @param oldPaths the old path(s) to be moved
     * @param newParentPath the new parent path
     * @param changes the changes list to add to
     * @param pm progress monitor
     */
    protected void computeChanges(List<String[]> oldPaths, String[] newParentPath, CompositeChange changes, IProgressMonitor pm) {
        // Every moved object is treated as sharing the first object's target invokeable and
        // initial steps.
        InvokeableObservable<?> target = RefactoringUtil.getTargetInvokeable(gloopObjects.get(0));
        
        if (target == null) {
            // cannot find target
            return;
        }
        
        GloopServiceObservable gloopService = GloopUtil.getGloopService(target);
        List<StepObservable<?>> steps = RefactoringUtil.getInitialSteps(target);
        // One array is reused for every old path and only its last slot is overwritten. A visitor
        // that keeps newPath sees later values, so it must copy it. For example, parent ["x", "y"]
        // with old path ["a", "b"] gives ["x", "y", "b"].
        String[] newPath = Arrays.copyOf(newParentPath, newParentPath.length + 1);
        
        for (String[] path : oldPaths) {
            newPath[newPath.length - 1] = path[path.length - 1];
            
            Consumer<StepObservable<?>> visitor = (visitedStep) -> {
                computeChanges(gloopService, visitedStep, path, newPath, changes, pm);
            };
            
            // find and visit affected Gloop lines
            for (StepObservable<?> step : steps) {
                // A false result or a cancel ends the scan of the remaining steps for this path
                // only. The loop over the other old paths still runs.
                if (!RefactoringUtil.visitSteps(step, path, visitor, pm)) {
                    break;
                }
                
                if (pm.isCanceled()) {
                    break;
                }
            }
        }
    }
    
    /**
     * Compute changes for a specific step
     * 
     * @param gloopService the service the object belongs to
     * @param step the current step being considered
     * @param oldPath the old path of an object that is being moved
     * @param newPath the new path of an object that is being moved
     * @param changes the changes list to add to
     * @param pm progress monitor
     */
    protected abstract void computeChanges(GloopServiceObservable gloopService, StepObservable<?> step, String[] oldPath, String[] newPath, CompositeChange changes, IProgressMonitor pm);
}
