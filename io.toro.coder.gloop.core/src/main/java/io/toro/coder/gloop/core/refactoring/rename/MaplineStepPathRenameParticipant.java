/*
 * Queues path edits on the map lines of one step when a rename touches the paths those lines read
 * from or write to. Map steps have both their from and to paths checked on their input lines.
 * Invoke steps have only the from path of input lines and the to path of output lines checked.
 * Each matching path becomes its own RenameMaplineStepPathChange in the given CompositeChange, and
 * each change later queues its edit on the inherited opBuilder.
 */
package io.toro.coder.gloop.core.refactoring.rename;

import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeStepObservable;
import io.toro.coder.gloop.core.model.MapStepObservable;
import io.toro.coder.gloop.core.model.MaplineStepObservable;
import io.toro.coder.gloop.core.model.SetStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.RefactoringUtil;
import io.toro.coder.gloop.core.refactoring.rename.change.RenameMaplineStepPathChange;
import io.toro.coder.gloop.core.util.GloopUtil;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

/**
 * A rename participant that handles all types of "from/to" variable lines.
 */
public class MaplineStepPathRenameParticipant extends AbstractRenameGloopObjectRefactoringParticipant {

    @Override
    public String getName() {
        return "Rename Map Lines and Set Expressions paths";
    }
    
    @Override
    public void computeChanges(GloopServiceObservable gloopService, StepObservable<?> step,
            String[] oldPath, String[] newPath, CompositeChange changes, IProgressMonitor pm) {
        // Steps of any other type have no map lines to check, so nothing is added for them.
        if(!(step instanceof MapStepObservable) && !(step instanceof InvokeStepObservable))
            return;
        
        // check both paths of map lines..
        if(step instanceof MapStepObservable) {
            // For a map step, GloopUtil.getInputLines supplies the lines whose from and to paths
            // are both checked.
            List<MaplineStepObservable<?>> lines = GloopUtil.getInputLines(step);
            for(MaplineStepObservable<?> line : lines)
                computeChanges(line, oldPath, newPath, changes, true, true);
        }
        
        // check the "From" path of input lines and the "To" path of output lines..
        if(step instanceof InvokeStepObservable) {
            List<MaplineStepObservable<?>> inputLines = GloopUtil.getInputLines(step);
            for(MaplineStepObservable<?> line : inputLines)
                computeChanges(line, oldPath, newPath, changes, true, false);
            
            // Output lines of an invoke step write into the caller's context, so only their to
            // path can point at the renamed object.
            List<MaplineStepObservable<?>> outputLines = GloopUtil.getOutputLines(step);
            for(MaplineStepObservable<?> line : outputLines)
                computeChanges(line, oldPath, newPath, changes, false, true);
        }
    }

    /**
     * Adds up to two changes for one line, one for the from path and one for the to path. The
     * unused side is passed as null, so RenameMaplineStepPathChange.perform sets only the side
     * that matched.
     */
    private void computeChanges(MaplineStepObservable<?> line, String[] oldPath,
            String[] newPath, CompositeChange changes, boolean checkFrom, boolean checkTo) {
        // The from path of a SetStepObservable line is never checked, even when checkFrom is true;
        // only its to path can be renamed.
        if(!(line instanceof SetStepObservable)) {
            String[] fromPath = line.getFrom();
            // The new path is built by RefactoringUtil.replacePathCopy from the line's current
            // path and the old and new paths, and is used only when GloopUtil.isSubPath accepts
            // oldPath against it.
            if(checkFrom && fromPath != null && GloopUtil.isSubPath(oldPath, fromPath))
                changes.add(new RenameMaplineStepPathChange(this.opBuilder, RefactoringUtil.replacePathCopy(fromPath, oldPath, newPath), null, line));
        }
        
        String[] toPath = line.getTo();
        // A null to path is skipped rather than passed to GloopUtil.isSubPath.
        if(checkTo && toPath != null && GloopUtil.isSubPath(oldPath, toPath))
            changes.add(new RenameMaplineStepPathChange(this.opBuilder, null, RefactoringUtil.replacePathCopy(toPath, oldPath, newPath), line));
    }

}
