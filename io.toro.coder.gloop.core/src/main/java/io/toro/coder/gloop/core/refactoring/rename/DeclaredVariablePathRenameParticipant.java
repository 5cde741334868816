/*
 * Turns a rename into path updates for context-editing steps: each step handed to computeChanges
 * is checked, and each matching declared variable gets one change added to the shared composite.
 * The changes carry the inherited opBuilder, so their work joins the same batch as the rest of the
 * refactoring.
 */
package io.toro.coder.gloop.core.refactoring.rename;

import io.toro.coder.gloop.core.model.AbstractContextEditingStepObservable;
import io.toro.coder.gloop.core.model.DeclaredVariableObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.RefactoringUtil;
import io.toro.coder.gloop.core.refactoring.rename.change.RenameDeclaredVariablePathChange;
import io.toro.coder.gloop.core.util.GloopUtil;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

/**
 * Rewrites the target paths of declared variables in context-editing steps that refer to the
 * renamed object.
 */
public class DeclaredVariablePathRenameParticipant
		extends AbstractRenameGloopObjectRefactoringParticipant {

	@Override
	public String getName() {
		return "Rename declared properties paths";
	}

	@Override
	public void computeChanges(GloopServiceObservable gloopService,
			StepObservable<?> step, String[] oldPath, String[] newPath,
			CompositeChange changes, IProgressMonitor pm) {
		// Other step types have no declared variables, so they add no changes.
		if (!(step instanceof AbstractContextEditingStepObservable)) {
			return;
		}
		AbstractContextEditingStepObservable<?> contextStep = (AbstractContextEditingStepObservable<?>) step;
		List<DeclaredVariableObservable> declaredVariables = contextStep
				.getDeclaredVariables();
		// Variables without a target path are skipped. Only paths that isSubPath matches against
		// the old path are replaced.
		for (DeclaredVariableObservable declaredVariable : declaredVariables) {
			String[] path = declaredVariable.getTargetPath();
			if (path != null
					&& GloopUtil.isSubPath(oldPath, path)) {
				// Nothing is modified here. The rewritten path is computed now from the old and
				// new paths and handed, with the variable, to a change object that runs later.
				changes.add(new RenameDeclaredVariablePathChange(
						this.opBuilder,
						RefactoringUtil.replacePathCopy(path, oldPath, newPath),
						declaredVariable));
			}
		}
	}

}
