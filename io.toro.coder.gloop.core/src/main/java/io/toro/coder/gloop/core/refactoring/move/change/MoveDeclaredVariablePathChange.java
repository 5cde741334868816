/*
 * Moves selected properties that sit under a declared variable. It queues one declared-object move
 * operation per property onto the shared batch builder. The work runs on the UI thread through the
 * workbench display. Each operation receives the resolver, the target's root model, the step
 * owning the declared variable, the property and the target parent path split into segments.
 */
package io.toro.coder.gloop.core.refactoring.move.change;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.AbstractContextEditingStepObservable;
import io.toro.coder.gloop.core.model.DeclaredVariableObservable;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.operation.GloopOperationFactory;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.gloop.resolver.GloopResolver;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ui.PlatformUI;

public class MoveDeclaredVariablePathChange
		extends Change {

	private GloopModelObservable targetParent;
	private DeclaredVariableObservable declaredVariable;
	private AbstractContextEditingStepObservable<?> step;
	private BatchOperation.BatchOperationBuilder opBuilder;
	private GloopResolver gloopResolver;
	private List<GloopObjectObservable<?>> gloopObjects;

	public MoveDeclaredVariablePathChange(GloopResolver gloopResolver,
			BatchOperation.BatchOperationBuilder opBuilder,
			GloopModelObservable targetParent,
			List<GloopObjectObservable<?>> gloopObjects) {
		this.gloopResolver = gloopResolver;
		this.opBuilder = opBuilder;
		this.targetParent = targetParent;
		this.gloopObjects = gloopObjects;
	}

	@Override
	public String getName() {
		return "Move declared properties";
	}

	/**
	 * No validation state is kept, and isValid accepts in every case.
	 */
	@Override
	public void initializeValidationData(IProgressMonitor pm) {
	}

	@Override
	public RefactoringStatus isValid(IProgressMonitor pm)
			throws CoreException, OperationCanceledException {
		return RefactoringStatus.create(Status.OK_STATUS);
	}

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException {
		// syncExec blocks until performMove finishes on the display thread. Returning null gives
		// LTK no undo change for this step.
		PlatformUI.getWorkbench().getDisplay()
				.syncExec(() -> performMove());
		return null;
	}

	@Override
	public Object getModifiedElement() {
		return this.gloopObjects;
	}

	private void performMove() {
		// The target's dotted path becomes segments: "a.b" gives [a, b]. Splitting a blank root
		// path yields one blank element, so it is replaced with an empty array that stands for the
		// root.
		String[] targetPath = this.targetParent.getPath(false).split("\\.");
		if (targetPath == null
				|| (targetPath.length == 1 && StringUtils.isBlank(targetPath[0])) // fix split for root model path
		) {
			targetPath = new String[0];
		}
		// The declared variable and its step come from the first object only. Every object is then
		// moved relative to that one step.
		this.declaredVariable = GloopUtil
				.getDeclaredVariableParent(this.gloopObjects.get(0));
		this.step = this.declaredVariable.getParentStep();
		GloopModelObservable rootModel = GloopUtil
				.getRootModel(this.targetParent);
		for (GloopObjectObservable<?> gloopObject : this.gloopObjects) {
			this.opBuilder.addOperation(GloopOperationFactory
					.createMoveDeclaredGloopObject(this.gloopResolver,
							rootModel, this.step, gloopObject, targetPath));
		}
	}

}
