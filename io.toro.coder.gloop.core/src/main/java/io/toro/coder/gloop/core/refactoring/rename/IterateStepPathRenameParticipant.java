/*
 * Updates Iterate step array paths when an object they refer to is renamed. For each visited
 * Iterate step it may add one change for the input path and another for the output path, each
 * built with the path rewritten from oldPath to newPath.
 */
package io.toro.coder.gloop.core.refactoring.rename;

import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.IterateStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.RefactoringUtil;
import io.toro.coder.gloop.core.refactoring.rename.change.RenameIterateStepPathChange;
import io.toro.coder.gloop.core.util.GloopUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

public class IterateStepPathRenameParticipant
		extends AbstractRenameGloopObjectRefactoringParticipant {

	@Override
	public String getName() {
		return "Rename Iterate and While steps input and output array paths";
	}

	@Override
	public void computeChanges(GloopServiceObservable gloopService,
			StepObservable<?> step, String[] oldPath, String[] newPath,
			CompositeChange changes, IProgressMonitor pm) {
		if (!(step instanceof IterateStepObservable)) {
			return;
		}
		IterateStepObservable<?> iterateStep = (IterateStepObservable<?>) step;
		String[] inputPath = iterateStep.getInputPath();
		// A null path is skipped. When GloopUtil.isSubPath accepts oldPath against the path,
		// RefactoringUtil.replacePathCopy builds the rewritten path. The true flag marks the input
		// path, and false marks the output path below.
		if (inputPath != null
				&& GloopUtil.isSubPath(oldPath, inputPath)) {
			changes.add(new RenameIterateStepPathChange(this.opBuilder, true,
					RefactoringUtil.replacePathCopy(inputPath, oldPath, newPath),
					iterateStep));
		}
		String[] outputPath = iterateStep.getOutputPath();
		if (outputPath != null
				&& GloopUtil.isSubPath(oldPath, outputPath)) {
			changes.add(new RenameIterateStepPathChange(this.opBuilder, false,
					RefactoringUtil.replacePathCopy(outputPath, oldPath, newPath),
					iterateStep));
		}
	}

}
