/*
 * Runs a change's work on the workbench display thread via syncExec, returning its undo change or
 * rethrowing its CoreException on the caller's thread.
 */
package io.toro.coder.gloop.core.refactoring;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ui.PlatformUI;

public abstract class UIChange extends Change {

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException {
		// One-element arrays carry the result and the exception out of the lambda, which cannot
		// assign local variables.
		Change[] undoChange = new Change[1];
		CoreException[] ex = new CoreException[1];

		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				undoChange[0] = performUI(pm);
			} catch (CoreException e) {
				ex[0] = e;
			}
		});

		if (ex[0] != null) {
			throw ex[0];
		}

		return undoChange[0];
	}

	protected Change performUI(IProgressMonitor pm) throws CoreException {
		return null;
	}
}
