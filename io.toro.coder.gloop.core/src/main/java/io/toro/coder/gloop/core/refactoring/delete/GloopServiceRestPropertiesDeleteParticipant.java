/*
 * Delete participant that skips the step walk and instead checks whether the deleted object is a
 * top-level input property named by its Gloop service's REST settings, adding changes that pass a
 * null name for the body parameter or the URL path parameter.
 */
package io.toro.coder.gloop.core.refactoring.delete;

import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.RefactoringUtil;
import io.toro.coder.gloop.core.refactoring.rename.change.RenameGloopServiceBodyParameterChange;
import io.toro.coder.gloop.core.refactoring.rename.change.RenameGloopServiceUrlPathParameterChange;
import io.toro.coder.gloop.core.util.GloopUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

public class GloopServiceRestPropertiesDeleteParticipant extends AbstractDeleteGloopObjectRefactoringParticipant {

	@Override
	protected void computeChanges(String[] path, CompositeChange changes, IProgressMonitor pm) {
		InvokeableObservable<?> target = RefactoringUtil.getTargetInvokeable(gloopObject);
		if (target == null) {
			return;
		}

		GloopServiceObservable gloopService = GloopUtil.getGloopService(target);
		// Only direct children of the service's input model are checked; deeper properties and
		// those in other models add nothing.
		if (gloopObject.getParent() != gloopService.getInputModel()) {
			return;
		}

		if (gloopObject.getName().equals(gloopService.getBodyParameter())) {
			changes.add(new RenameGloopServiceBodyParameterChange(opBuilder, gloopService, gloopObject.getName(), null));
		}

		if (gloopService.getUrlPaths() != null && !gloopService.getUrlPaths().isEmpty()) {
			String urlPath = gloopService.getUrlPaths().get(0);
			// For a property named id this looks for "{id}", e.g. in "/users/{id}"; only the first
			// URL path is examined.
			String targetProperty = String.format("{%s}", gloopObject.getName());
			if (urlPath.contains(targetProperty)) {
				changes.add(new RenameGloopServiceUrlPathParameterChange(opBuilder, gloopService, gloopObject.getName(), null));
			}
		}
	}

	/**
	 * Left empty because the override above never runs the step visitor.
	 */
	@Override
	protected void computeChanges(GloopServiceObservable gloopService, StepObservable<?> step, String[] path,
			CompositeChange changes, IProgressMonitor pm) {
	}

	@Override
	public String getName() {
		return "Delete Gloop Service REST properties";
	}
}
