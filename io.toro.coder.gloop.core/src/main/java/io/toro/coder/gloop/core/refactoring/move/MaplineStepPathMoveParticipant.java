package io.toro.coder.gloop.core.refactoring.move;

import io.toro.coder.gloop.core.refactoring.rename.AbstractRenameGloopObjectRefactoringParticipant;
import io.toro.coder.gloop.core.refactoring.rename.MaplineStepPathRenameParticipant;

/**
 * Find and modify Map lines affected by a move refactoring operation
 */
public class MaplineStepPathMoveParticipant
        extends DelegatingAbstractMoveGloopObjectRefactoringParticipant {
    
    /**
     * Map lines are updated by the rename participant's logic, given the old and new full paths.
     */
    @Override
    protected AbstractRenameGloopObjectRefactoringParticipant makeDelegate() {
        return new MaplineStepPathRenameParticipant();
    }
}
