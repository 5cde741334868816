/*
 * Bridges move refactoring to rename participants. Each subclass supplies a rename participant
 * through makeDelegate. That delegate's name labels this participant, and its per-step
 * computeChanges receives the old and new paths that the move superclass computes for every
 * visited step. Initialization sets up both this participant and the delegate.
 */
package io.toro.coder.gloop.core.refactoring.move;

import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.rename.AbstractRenameGloopObjectRefactoringParticipant;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.participants.RenameArguments;

/**
 * Move refactoring participant that does rename operations
 */
public abstract class DelegatingAbstractMoveGloopObjectRefactoringParticipant
        extends AbstractMoveGloopObjectRefactoringParticipant {
    
    protected AbstractRenameGloopObjectRefactoringParticipant delegate;
    
    /**
     * makeDelegate runs inside this constructor, before any subclass field initializers, so an
     * implementation cannot rely on its own fields; the ones shown only construct a new
     * participant.
     */
    public DelegatingAbstractMoveGloopObjectRefactoringParticipant() {
        this.delegate = makeDelegate();
    }
    
    protected abstract AbstractRenameGloopObjectRefactoringParticipant makeDelegate();

    @Override
    public String getName() {
        return delegate.getName();
    }
    
    @Override
    protected boolean initialize(Object element) {
        
        // The delegate is initialized only when the element is a non-empty list whose first entry
        // is a GloopObjectObservable, using that entry and RenameArguments with reference updating
        // off. What the delegate's initialize returns is not used; the result comes from the
        // superclass check alone.
        if (element instanceof List<?>) {
            List<?> elements = (List<?>) element;
            
            if (!elements.isEmpty() && elements.get(0) instanceof GloopObjectObservable<?>) {
                delegate.initialize(getProcessor(), elements.get(0), new RenameArguments("", false));
            }
        }
        
        return super.initialize(element);
    }
    
    @Override
    protected void computeChanges(GloopServiceObservable gloopService,
            StepObservable<?> step, String[] oldPath, String[] newPath,
            CompositeChange changes, IProgressMonitor pm) {
        
        // For example, moving "a.b.c" under parent "x" passes oldPath ["a","b","c"] and newPath
        // ["x","c"].
        delegate.computeChanges(gloopService, step, oldPath, newPath, changes, pm);
    }
}
