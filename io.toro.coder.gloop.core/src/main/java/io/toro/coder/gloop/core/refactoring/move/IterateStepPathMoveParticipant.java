package io.toro.coder.gloop.core.refactoring.move;

import io.toro.coder.gloop.core.refactoring.rename.AbstractRenameGloopObjectRefactoringParticipant;
import io.toro.coder.gloop.core.refactoring.rename.IterateStepPathRenameParticipant;

/**
 * Find and modify steps within an affected iterate step affected by a move refactoring operation
 */
public class IterateStepPathMoveParticipant
        extends DelegatingAbstractMoveGloopObjectRefactoringParticipant {
    
    /**
     * Reuses the iterate-step rename logic, so paths inside iterate steps are rewritten from the
     * old path to the new one.
     */
    @Override
    protected AbstractRenameGloopObjectRefactoringParticipant makeDelegate() {
        return new IterateStepPathRenameParticipant();
    }
}
