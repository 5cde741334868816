/*
 * Supplies an UnloadVariablePathRenameParticipant as the delegate for the delegating move
 * participant base, so moves reuse that participant's variable-path rename logic.
 */
package io.toro.coder.gloop.core.refactoring.move;

import io.toro.coder.gloop.core.refactoring.rename.AbstractRenameGloopObjectRefactoringParticipant;
import io.toro.coder.gloop.core.refactoring.rename.UnloadVariablePathRenameParticipant;

public class UnloadVariablePathMoveParticipant
		extends DelegatingAbstractMoveGloopObjectRefactoringParticipant {

	@Override
	protected AbstractRenameGloopObjectRefactoringParticipant makeDelegate() {
		return new UnloadVariablePathRenameParticipant();
	}
}
