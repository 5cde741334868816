/*
 * Base for rename participants that rewrite references to a renamed Gloop object inside the steps
 * of the invokeable that uses it. initialize accepts the element only when it belongs to an
 * invokeable-context root model and the processor shares a batch builder. checkConditions repeats
 * the read-only and reference-property checks. createChange builds the old and new dotted paths,
 * walks each initial step of the target, and lets subclasses add per-step changes into one
 * composite. A subclass may instead override the path-level computeChanges and skip the step walk.
 */
package io.toro.coder.gloop.core.refactoring.rename;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopServiceObservable;
import io.toro.coder.gloop.core.model.InvokeableContextObservable;
import io.toro.coder.gloop.core.model.InvokeableObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.refactoring.OperationBasedRefactoringProcessor;
import io.toro.coder.gloop.core.refactoring.RefactoringUtil;
import io.toro.coder.gloop.core.util.GloopUtil;

import java.util.Arrays;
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
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractRenameGloopObjectRefactoringParticipant
		extends RenameParticipant {

	protected GloopObjectObservable<?> gloopObject;
	protected BatchOperation.BatchOperationBuilder opBuilder;

	/**
	 * Returning false drops this participant from the refactoring. It is rejected for non-Gloop
	 * elements, root models that are not invokeable contexts, processors that are not
	 * operation-based, and a missing batch builder.
	 */
	protected boolean initialize(Object element) {
		if (!(element instanceof GloopObjectObservable)) {
			return false;
		}

		this.gloopObject = (GloopObjectObservable<?>) element;
		GloopModelObservable rootModel = GloopUtil
				.getRootModel(this.gloopObject);
		if (!(rootModel instanceof InvokeableContextObservable)) {
			return false;
		}

		if (!(getProcessor() instanceof OperationBasedRefactoringProcessor)) {
			return false;
		}

		OperationBasedRefactoringProcessor processor = (OperationBasedRefactoringProcessor) getProcessor();
		this.opBuilder = processor.getBatchOperationBuilder();
		if (this.opBuilder == null) {
			return false;
		}

		return true;
	}

	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm,
			CheckConditionsContext context)
			throws OperationCanceledException {
		// A missing builder is only an error. Read-only objects and reference properties are fatal
		// and stop the refactoring.
		if (this.opBuilder == null) {
			return RefactoringStatus.createErrorStatus(
					"BatchOperationBuilder is required");
		}

		if (GloopUtil.isReadOnly(this.gloopObject)) {
			return RefactoringStatus.createFatalErrorStatus(
					String.format("'%s' is readonly",
							this.gloopObject.getPath(false)));
		}

		if (this.gloopObject.isReferenceProperty()) {
			return RefactoringStatus
					.createFatalErrorStatus(String.format(
							"'%s' is a reference property, cannot be modified",
							this.gloopObject.getPath(false)));
		}

		// FIXME: check if new name already exists

		return RefactoringStatus.create(Status.OK_STATUS);
	}

	@Override
	public Change createChange(IProgressMonitor pm)
			throws CoreException, OperationCanceledException {
		CompositeChange changes = new CompositeChange(getName());

		// Only the last segment is replaced. Renaming 'input.customer.name' to 'fullName' gives
		// old [input, customer, name] and new [input, customer, fullName]. Because newPath is a
		// copy, oldPath stays intact for matching.
		String[] oldPath = this.gloopObject.getPath(false).split("\\.");
		String[] newPath = Arrays.copyOf(oldPath, oldPath.length);
		if (newPath.length > 0) {
			newPath[newPath.length - 1] = getArguments().getNewName();
		}

		// Model access must happen in the realm of the object's array items. When the calling
		// thread is not that realm, the work is pushed synchronously onto the display thread.
		if (this.gloopObject.getArrayItems().getRealm().isCurrent()) {
			computeChanges(oldPath, newPath, changes, pm);
		} else {
			PlatformUI.getWorkbench().getDisplay()
					.syncExec(() -> computeChanges(oldPath, newPath, changes,
							pm));
		}

		// An empty composite becomes null, so LTK adds no change for this participant.
		if (changes.getChildren().length == 0) {
			return null;
		}
		return changes;
	}

	protected void computeChanges(String[] oldPath, String[] newPath,
			CompositeChange changes, IProgressMonitor pm) {
		InvokeableObservable<?> target = RefactoringUtil
				.getTargetInvokeable(this.gloopObject);
		// Without a target invokeable there are no steps to visit, and the composite stays empty.
		if (target == null) {
			return;
		}
		GloopServiceObservable gloopService = GloopUtil
				.getGloopService(target);
		List<StepObservable<?>> steps = RefactoringUtil
				.getInitialSteps(target);
		Consumer<StepObservable<?>> visitor = eachStep -> {
			computeChanges(gloopService, eachStep, oldPath, newPath, changes,
					pm);
		};
		// Each initial step is handed to RefactoringUtil.visitSteps with oldPath and the visitor.
		// The loop stops as soon as visitSteps returns false or the monitor is cancelled.
		for (StepObservable<?> step : steps) {
			boolean keepVisiting = RefactoringUtil
					.visitSteps(step, oldPath, visitor, pm);
			if (!keepVisiting || pm.isCanceled()) {
				break;
			}
		}
	}

	/**
	 * Called for each visited step with the service, both paths and the composite that receives
	 * any changes.
	 */
	public abstract void computeChanges(GloopServiceObservable gloopService,
			StepObservable<?> step, String[] oldPath, String[] newPath,
			CompositeChange changes, IProgressMonitor pm);
}
