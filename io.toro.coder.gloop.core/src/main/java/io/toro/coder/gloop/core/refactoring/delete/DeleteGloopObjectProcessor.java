/*
 * Refactoring processor for deleting one Gloop object: it owns a batch operation builder named
 * after the processor, loads delete participants for the object, and produces the primary
 * DeleteGloopObjectChange. Participants fetch the same builder through getBatchOperationBuilder,
 * so the processor's change and theirs record into one shared builder. Its own condition checks
 * always pass, leaving validation to the changes and participants.
 */
package io.toro.coder.gloop.core.refactoring.delete;

import io.toro.coder.core.operation.BatchOperation.BatchOperationBuilder;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.refactoring.OperationBasedRefactoringProcessor;
import io.toro.coder.gloop.core.refactoring.delete.change.DeleteGloopObjectChange;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.DeleteArguments;
import org.eclipse.ltk.core.refactoring.participants.DeleteProcessor;
import org.eclipse.ltk.core.refactoring.participants.ParticipantManager;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

public class DeleteGloopObjectProcessor extends DeleteProcessor implements OperationBasedRefactoringProcessor {

	private GloopObjectObservable<?> gloopObject;

	private Object[] elements;

	private DeleteArguments deleteArgs;

	// TODO make singleton to only handle the same id once?
	private BatchOperationBuilder batchOperationBuilder;

	public DeleteGloopObjectProcessor(GloopObjectObservable<?> gloopObject) {
		this.gloopObject = gloopObject;
		// getProcessorName is called from the constructor, so it must not depend on fields
		// assigned later here.
		this.batchOperationBuilder = new BatchOperationBuilder(getProcessorName());
		this.deleteArgs = new DeleteArguments();
		// The deleted object is the only element the framework sees for this processor.
		this.elements = new Object[] { gloopObject };
	}

	@Override
	public Object[] getElements() {
		return elements;
	}

	@Override
	public String getIdentifier() {
		// The fully qualified class name serves as the identifier.
		return this.getClass().getName();
	}

	@Override
	public String getProcessorName() {
		return "Delete Gloop Object";
	}

	@Override
	public boolean isApplicable() throws CoreException {
		return true;
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
			throws CoreException, OperationCanceledException {
		return RefactoringStatus.create(Status.OK_STATUS);
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context)
			throws CoreException, OperationCanceledException {
		return RefactoringStatus.create(Status.OK_STATUS);
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		return new DeleteGloopObjectChange(batchOperationBuilder, gloopObject);
	}

	@Override
	public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants)
			throws CoreException {
		// Delete participants are matched against the Gloop object; the empty array means no
		// project natures are passed as affected.
		return ParticipantManager.loadDeleteParticipants(status, this, gloopObject, deleteArgs, new String[0],
				sharedParticipants);
	}

	@Override
	public BatchOperationBuilder getBatchOperationBuilder() {
		return batchOperationBuilder;
	}

}
