/*
 * Reuses the declared-property rename logic for moves. The superclass calls makeDelegate during
 * construction, and each per-step computeChanges call is forwarded to a
 * DeclaredVariablePathRenameParticipant with the old and new paths.
 */
package io.toro.coder.gloop.core.refactoring.move;

import io.toro.coder.gloop.core.refactoring.rename.AbstractRenameGloopObjectRefactoringParticipant;
import io.toro.coder.gloop.core.refactoring.rename.DeclaredVariablePathRenameParticipant;

/**
 * Find and modify declared properties affected by a move refactoring operation
 */
public class DeclaredVariablePathMoveParticipant
        extends DelegatingAbstractMoveGloopObjectRefactoringParticipant {

    @Override
    protected AbstractRenameGloopObjectRefactoringParticipant makeDelegate() {
        return new DeclaredVariablePathRenameParticipant();
    }
}
