/*
 * Drives a move of one or more Gloop objects to a new parent model. Validation rejects read-only
 * objects, reference properties and selections that hold two objects with the same name.
 * createChange then picks either a declared-variable change or a plain move change. Both changes
 * only queue operations on the shared batch builder; neither edits the model directly.
 * Participants are loaded against the same move arguments, and they reach that builder through
 * OperationBasedRefactoringProcessor.
 */
package io.toro.coder.gloop.core.refactoring.move;

import com.google.common.base.Objects;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.refactoring.OperationBasedRefactoringProcessor;
import io.toro.coder.gloop.core.refactoring.move.change.MoveDeclaredVariablePathChange;
import io.toro.coder.gloop.core.refactoring.move.change.MoveGloopObjectChange;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.gloop.resolver.GloopResolver;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.MoveArguments;
import org.eclipse.ltk.core.refactoring.participants.MoveProcessor;
import org.eclipse.ltk.core.refactoring.participants.ParticipantManager;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

public class MoveGloopObjectProcessor
		extends MoveProcessor
		implements OperationBasedRefactoringProcessor {

	private List<GloopObjectObservable<?>> gloopObjects;
	private MoveArguments moveArgs;
	/**
	 * Created once per processor and named after it. It is handed to every change, and through
	 * getBatchOperationBuilder to participants, so all their operations land in one batch.
	 */
	private BatchOperation.BatchOperationBuilder batchOperationBuilder;
	private GloopResolver gloopResolver;

	public MoveGloopObjectProcessor(GloopResolver gloopResolver,
			List<GloopObjectObservable<?>> gloopObjects,
			GloopModelObservable newParent) {
		this.gloopResolver = gloopResolver;
		this.gloopObjects = gloopObjects;
		this.batchOperationBuilder = new BatchOperation.BatchOperationBuilder(
				getProcessorName());
		// The true flag asks participants to update references. The destination stored here is the
		// parent that createChange later casts back to GloopModelObservable.
		this.moveArgs = new MoveArguments(newParent, true);
	}

	public List<GloopObjectObservable<?>> getGloopObjects() {
		return gloopObjects;
	}

	@Override
	public Object[] getElements() {
		return gloopObjects.toArray();
	}

	@Override
	public String getIdentifier() {
		return getClass().getName();
	}

	@Override
	public String getProcessorName() {
		return "Move Gloop Object";
	}

	@Override
	public boolean isApplicable() throws CoreException {
		// TODO: any case where we customize this?
		return true;
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
			throws CoreException, OperationCanceledException {
		// Returns at the first failure, so only one problem is reported even when several objects
		// fail.
		for (GloopObjectObservable<?> gloopObject : this.gloopObjects) {
			if (GloopUtil.isReadOnly(gloopObject)) {
				return RefactoringStatus.createFatalErrorStatus(
						String.format("'%s' is readonly",
								gloopObject.getPath(false)));
			}
			if (gloopObject.isReferenceProperty()) {
				return RefactoringStatus.createFatalErrorStatus(
						String.format(
								"'%s' is a reference property, cannot be modified",
								gloopObject.getPath(false)));
			}
			// The pairwise scan checks identity first, so an object never clashes with itself.
			// Names are compared with Objects.equal, so two null names also count as a duplicate.
			// Selecting a.x and b.x together fails with 'x', since both would land under the same
			// parent.
			for (GloopObjectObservable<?> otherGloopObject : this.gloopObjects) {
				if (gloopObject != otherGloopObject &&
						Objects.equal(gloopObject.getName(),
								otherGloopObject.getName())) {
					return RefactoringStatus.createFatalErrorStatus(
							String.format(
									"The selection has a duplicate name '%s'",
									gloopObject.getName()));
				}
			}
		}
		return RefactoringStatus.create(Status.OK_STATUS);
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm,
			CheckConditionsContext context)
			throws CoreException, OperationCanceledException {

		// FIXME: check if current parent already has an object with the same name?

		return RefactoringStatus.create(Status.OK_STATUS);
	}

	@Override
	public Change createChange(IProgressMonitor pm)
			throws CoreException, OperationCanceledException {
		// Only the first object decides the change kind, so the list must not be empty. The whole
		// selection is then handled as all declared-variable descendants or as none of them.
		if (GloopUtil.isDeclaredVariableDescendant(gloopObjects.get(0))) {
			return new MoveDeclaredVariablePathChange(this.gloopResolver,
					this.batchOperationBuilder,
					(GloopModelObservable) this.moveArgs.getDestination(),
					gloopObjects);
		}
		return new MoveGloopObjectChange(this.batchOperationBuilder,
				gloopObjects,
				(GloopModelObservable) this.moveArgs.getDestination());
	}

	@Override
	public RefactoringParticipant[] loadParticipants(RefactoringStatus status,
			SharableParticipants sharedParticipants) throws CoreException {
		// No affected natures are supplied. The whole gloopObjects list is passed as the single
		// element that participants are loaded for.
		String[] natures = new String[0];
		return ParticipantManager
				.loadMoveParticipants(status, this, gloopObjects,
						this.moveArgs,
						natures, sharedParticipants);
	}

	@Override
	public BatchOperation.BatchOperationBuilder getBatchOperationBuilder() {
		return this.batchOperationBuilder;
	}

	public GloopResolver getGloopResolver() {
		return this.gloopResolver;
	}

}
