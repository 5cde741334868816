/*
 * Base for delete participants that, when a Gloop object is deleted, walk the steps of the
 * enclosing service or step and let subclasses add follow-up changes for each visited step. It
 * joins only for objects under an invokeable context whose processor shares a batch operation
 * builder, and it rejects read-only objects and reference properties before building changes.
 */
package io.toro.coder.gloop.core.refactoring.delete;

import io.toro.coder.core.operation.BatchOperation.BatchOperationBuilder;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeableContextObservable;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.OperationBasedRefactoringProcessor;
import io.toro.coder.gloop.core.refactoring.RefactoringUtil;
import io.toro.coder.gloop.core.util.GloopUtil;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.DeleteParticipant;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractDeleteGloopObjectRefactoringParticipant extends DeleteParticipant{

	protected GloopObjectObservable<?> gloopObject;

	protected BatchOperationBuilder opBuilder;

	@Override
	protected boolean initialize(Object element) {
		if (element instanceof GloopObjectObservable<?>) {
			this.gloopObject = (GloopObjectObservable<?>) element;
			// Returning false keeps the framework from adding this participant for objects whose
			// root model is not an invokeable context.
			if (!(GloopUtil.getRootModel(this.gloopObject) instanceof InvokeableContextObservable)) {
				return false;
			}
			if (getProcessor() instanceof OperationBasedRefactoringProcessor) {
				OperationBasedRefactoringProcessor processor = (OperationBasedRefactoringProcessor) getProcessor();
				this.opBuilder = processor.getBatchOperationBuilder();
				return true;
			}
		}
		return false;
	}

	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException {
		// opBuilder is null if the processor handed back no builder, and every change built later
		// is given this builder.
		if (this.opBuilder == null) {
			return RefactoringStatus.createErrorStatus("BatchOperationBuilder is required");
		}
		if (GloopUtil.isReadOnly(this.gloopObject)) {
			return RefactoringStatus
					.createFatalErrorStatus(String.format("'%s' is readonly", this.gloopObject.getPath(false)));
		}
		if (this.gloopObject.isReferenceProperty()) {
			return RefactoringStatus
					.createFatalErrorStatus(String.format("'%s' is a reference property, cannot be deleted", this.gloopObject.getPath(false)));
		}
		return RefactoringStatus.create(Status.OK_STATUS);
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		CompositeChange changes = new CompositeChange(getName());

		// The dotted path becomes segments, e.g. "input.user.name" gives [input, user, name],
		// which the step walk compares against step paths.
		String[] path = this.gloopObject.getPath(false).split("\\.");
		// The model is read on its data-binding realm's thread; when the caller is on another
		// thread, the work runs synchronously on the workbench display thread instead.
		if (this.gloopObject.getArrayItems().getRealm().isCurrent()) {
			computeChanges(path, changes, pm);
		} else {
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				computeChanges(path, changes, pm);
			});
		}

		// Returning null tells the framework this participant contributes no change.
		if (changes.getChildren().length == 0) {
			return null;
		}

		return changes;
	}

	protected void computeChanges(String[] path, CompositeChange changes, IProgressMonitor pm) {
		InvokeableObservable<?> target = RefactoringUtil.getTargetInvokeable(this.gloopObject);
		if (target == null) {
			//Not a safe target for refactoring
			return;
		}

		GloopServiceObservable gloopService = GloopUtil.getGloopService(target);
		// For a service these are its top-level steps; for a step target they are, in the usual
		// case, the target's siblings from the target onward.
		List<StepObservable<?>> steps = RefactoringUtil.getInitialSteps(target);

		Consumer<StepObservable<?>> visitor = visitedStep -> {
			computeChanges(gloopService, visitedStep, path, changes, pm);
		};
		
		for (StepObservable<?> step : steps) {
			// visitSteps returns false once a context step unloads this exact path, after which
			// later steps no longer see the object, so the walk stops there; a cancelled monitor
			// also ends it.
			if (!RefactoringUtil.visitSteps(step, path, visitor, pm) || pm.isCanceled()) {
				break;
			}
		}
	}
	
	protected abstract void computeChanges(GloopServiceObservable gloopService, StepObservable<?> step, String[] path, CompositeChange changes, IProgressMonitor pm);
}
