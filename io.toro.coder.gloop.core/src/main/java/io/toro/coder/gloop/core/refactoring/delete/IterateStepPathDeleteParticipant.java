/*
 * Delete participant that, for each Iterate step the walk visits, checks its input and output
 * array paths against the deleted object's path with GloopUtil.isSubPath and adds a change with a
 * null path for each match.
 */
package io.toro.coder.gloop.core.refactoring.delete;

import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.IterateStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.rename.change.RenameIterateStepPathChange;
import io.toro.coder.gloop.core.util.GloopUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

public class IterateStepPathDeleteParticipant extends AbstractDeleteGloopObjectRefactoringParticipant {

	@Override
	public String getName() {
		return "Clear Iterate and While steps input and output array paths";
	}

	@Override
	protected void computeChanges(GloopServiceObservable gloopService, StepObservable<?> step, String[] path,
			CompositeChange changes, IProgressMonitor pm) {

		if (step instanceof IterateStepObservable) {
			IterateStepObservable<?> iterateStep = (IterateStepObservable<?>) step;

			String[] inputPath = iterateStep.getInputPath();
			if (inputPath != null && GloopUtil.isSubPath(path, inputPath)) {
				// true selects the input path and false the output path below; both can match,
				// giving one step two changes.
				changes.add(new RenameIterateStepPathChange(opBuilder, true, null, iterateStep));
			}

			String[] outputPath = iterateStep.getOutputPath();
			if (outputPath != null && GloopUtil.isSubPath(path, outputPath)) {
				changes.add(new RenameIterateStepPathChange(opBuilder, false, null, iterateStep));
			}
		}
	}
}
