/*
 * Keeps a Gloop service's REST settings in line with a renamed input property. It replaces the
 * step walk with one direct check on properties that sit directly in the service input model. It
 * adds a body-parameter change when the property is the body parameter. It adds a URL-path change
 * when the first URL path holds a matching placeholder.
 */
package io.toro.coder.gloop.core.refactoring.rename;

import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.RefactoringUtil;
import io.toro.coder.gloop.core.refactoring.rename.change.RenameGloopServiceBodyParameterChange;
import io.toro.coder.gloop.core.refactoring.rename.change.RenameGloopServiceUrlPathParameterChange;
import io.toro.coder.gloop.core.util.GloopUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

public class GloopServiceRestPropertiesRenameParticipant
		extends AbstractRenameGloopObjectRefactoringParticipant {

	@Override
	protected void computeChanges(String[] oldPath, String[] newPath,
			CompositeChange changes, IProgressMonitor pm) {

		InvokeableObservable<?> target = RefactoringUtil
				.getTargetInvokeable(this.gloopObject);
		if (target == null) {
			return;
		}
		GloopServiceObservable gloopService = GloopUtil
				.getGloopService(target);

		// Nested properties and properties outside the service input model are left alone.
		if (this.gloopObject.getParent() != gloopService.getInputModel()) {
			return;
		}

		if (this.gloopObject.getName()
				.equals(gloopService.getBodyParameter())) {
			changes.add(new RenameGloopServiceBodyParameterChange(
					this.opBuilder,
					gloopService, this.gloopObject.getName(),
					getArguments().getNewName()));
		}
		// Only the first URL path is checked, and only for a brace placeholder. Renaming 'id' when
		// the URL path is '/users/{id}' matches '{id}' and adds a URL path change.
		if (gloopService.getUrlPaths() != null
				&& !gloopService.getUrlPaths().isEmpty()) {
			String urlPath = gloopService.getUrlPaths().get(0);
			String targetProperty = String.format("{%s}",
					this.gloopObject.getName());
			if (urlPath.contains(targetProperty)) {
				changes.add(new RenameGloopServiceUrlPathParameterChange(
						this.opBuilder,
						gloopService, this.gloopObject.getName(),
						getArguments().getNewName()));
			}
		}
	}

	/**
	 * Empty on purpose, since the overridden path-level computeChanges above never walks steps.
	 */
	@Override
	public void computeChanges(GloopServiceObservable gloopService,
			StepObservable<?> step, String[] oldPath, String[] newPath,
			CompositeChange changes, IProgressMonitor pm) {
		// do nothing, we'll do our parsimonious way in
		// #computeChanges(String[], String[], CompositeChange, IProgressMonitor)
	}

	@Override
	public String getName() {
		return "Rename Gloop Service REST properties";
	}

}
