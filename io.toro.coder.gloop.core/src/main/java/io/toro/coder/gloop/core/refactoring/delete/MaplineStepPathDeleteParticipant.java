package io.toro.coder.gloop.core.refactoring.delete;

import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeStepObservable;
import io.toro.coder.gloop.core.model.MapStepObservable;
import io.toro.coder.gloop.core.model.MaplineStepObservable;
import io.toro.coder.gloop.core.model.SetStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.delete.change.DeleteStepChange;
import io.toro.coder.gloop.core.util.GloopUtil;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

/**
 * Find and delete Gloop, Map and Set step lines which use deleted paths
 */
public class MaplineStepPathDeleteParticipant extends AbstractDeleteGloopObjectRefactoringParticipant {
    
    @Override
    public String getName() {
        return "Delete Map Lines and Set Expressions";
    }

    /**
     * Get changes that delete affected lines and set expressions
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

        if (step instanceof MapStepObservable || step instanceof InvokeStepObservable) {
            
            // find lines
            if (step instanceof MapStepObservable) {
                // On a map step every input line is checked on both its from and to paths, since
                // either end can reference the deleted object.
                List<MaplineStepObservable<?>> lines = GloopUtil.getInputLines(step);
                
                for (MaplineStepObservable<?> line : lines) {
                    computeChanges(line, path, changes, true, true);
                }
            }

            if (step instanceof InvokeStepObservable) {
                List<MaplineStepObservable<?>> inputLines = GloopUtil.getInputLines(step);
                
                for (MaplineStepObservable<?> line : inputLines) {
                    // Invoke input lines are matched on their from path only, and output lines
                    // below on their to path only.
                    computeChanges(line, path, changes, true, false);
                }

                List<MaplineStepObservable<?>> outputLines = GloopUtil.getOutputLines(step);
                
                for (MaplineStepObservable<?> line : outputLines) {
                    computeChanges(line, path, changes, false, true);
                }
            }
        }
    }
    
    /**
     * Create changes for a map line if it is affected by a deletion
     * 
     * @param line the line object
     * @param path the path of the object that is being deleted
     * @param changes the change list to edit
     * @param checkFrom whether to check the from path
     * @param checkTo whether to check the to path
     */
    private void computeChanges(MaplineStepObservable<?> line, String[] path, CompositeChange changes,
            boolean checkFrom, boolean checkTo) {
        
        // A line gets one delete change even when both its from and to paths match the deleted
        // path.
        boolean delete = false;
        
        // Set lines are never matched by their from path; only their to path can mark them for
        // deletion.
        if (!(line instanceof SetStepObservable)) {
            // not Set lines
            String[] fromPath = line.getFrom();
            
            if (checkFrom) {
                // The deleted path is passed first to isSubPath; a null from or to path never
                // matches.
                if (fromPath != null && GloopUtil.isSubPath(path, fromPath)) {
                    delete = true;
                }
            }
        }
        
        String[] toPath = line.getTo();
        
        if (checkTo) {
            if (toPath != null && GloopUtil.isSubPath(path, toPath)) {
                delete = true;
            }
        }
        
        if (delete) {
            changes.add(new DeleteStepChange(opBuilder, line));
        }
    }
}
