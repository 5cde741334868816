/*
 * Delete participant that, for each context-editing step the walk visits, adds a change deleting
 * every declared variable whose target path GloopUtil.isSubPath matches against the deleted
 * object's path.
 */
package io.toro.coder.gloop.core.refactoring.delete;

import io.toro.coder.gloop.core.model.AbstractContextEditingStepObservable;
import io.toro.coder.gloop.core.model.DeclaredVariableObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.delete.change.DeleteDeclaredVariableChange;
import io.toro.coder.gloop.core.util.GloopUtil;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

public class DeclaredVariablePathDeleteParticipant extends AbstractDeleteGloopObjectRefactoringParticipant {

	@Override
	public String getName() {
		return "Delete declared properties";
	}

	@Override
	protected void computeChanges(GloopServiceObservable gloopService, StepObservable<?> step, String[] path,
			CompositeChange changes, IProgressMonitor pm) {

		// Other step kinds carry no declared variables here and add nothing.
		if (step instanceof AbstractContextEditingStepObservable) {
			AbstractContextEditingStepObservable<?> contextStep = (AbstractContextEditingStepObservable<?>) step;

			List<DeclaredVariableObservable> declaredVariables = contextStep.getDeclaredVariables();
			for (DeclaredVariableObservable declaredVariable : declaredVariables) {
				String[] targetPath = declaredVariable.getTargetPath();
				// Variables without a target path are skipped; each match gets its own
				// DeleteDeclaredVariableChange, so one step can contribute several.
				if (targetPath != null && GloopUtil.isSubPath(path, targetPath)) {
					changes.add(new DeleteDeclaredVariableChange(opBuilder, declaredVariable));
				}
			}
		}
	}
}
