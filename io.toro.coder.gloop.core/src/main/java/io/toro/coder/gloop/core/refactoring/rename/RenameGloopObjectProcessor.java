/*
 * Drives the rename of a single Gloop object for the Eclipse refactoring framework. The
 * constructor fixes the object, the new name and a BatchOperationBuilder labelled with the
 * processor name. checkInitialConditions rejects read-only objects and reference properties with a
 * fatal status. createChange returns one RenameGloopObjectChange that queues the "name" edit, and
 * loadParticipants hands the same object and RenameArguments to every registered rename
 * participant. The builder is exposed through getBatchOperationBuilder, so the changes of the
 * processor and its participants can all add their operations to the same batch.
 */
package io.toro.coder.gloop.core.refactoring.rename;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.refactoring.OperationBasedRefactoringProcessor;
import io.toro.coder.gloop.core.refactoring.rename.change.RenameGloopObjectChange;
import io.toro.coder.gloop.core.util.GloopUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.ParticipantManager;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RenameArguments;
import org.eclipse.ltk.core.refactoring.participants.RenameProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

public class RenameGloopObjectProcessor extends RenameProcessor implements OperationBasedRefactoringProcessor {
    
    /**
     * The object being renamed; it is also the element that participants are matched against.
     */
    private GloopObjectObservable<?> gloopObject;
    /**
     * Always holds exactly the one renamed object, as set in the constructor.
     */
    private Object[] elements;
    /**
     * Carries the new name with update references set to true, and is passed unchanged to each
     * participant.
     */
    private RenameArguments renameArgs;
    /**
     * Shared by this processor's change and by its participants, so all their edits land in one
     * batch.
     */
    private BatchOperation.BatchOperationBuilder batchOperationBuilder;

    public RenameGloopObjectProcessor(GloopObjectObservable<?> gloopObject, String newName) {
        this.gloopObject = gloopObject;
        // getProcessorName returns a constant, so calling it before the other fields are assigned
        // still gives the label.
        this.batchOperationBuilder = new BatchOperation.BatchOperationBuilder(getProcessorName());
        this.renameArgs = new RenameArguments(newName, true /* update references */);
        this.elements = new Object[] { gloopObject };
    }

    @Override
    public Object[] getElements() {
        return this.elements;
    }

    @Override
    public String getIdentifier() {
        return this.getClass().getName();
    }

    @Override
    public String getProcessorName() {
        return "Rename Gloop Object";
    }

    @Override
    public boolean isApplicable() throws CoreException {
        return true;
    }
    
    @Override
    public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
            throws CoreException, OperationCanceledException {
        // check if the gloop object is readonly
        if(GloopUtil.isReadOnly(this.gloopObject)) {
            return RefactoringStatus.createFatalErrorStatus(
                    String.format("'%s' is readonly", this.gloopObject.getPath(false)));
        }
        // check if the gloop object is a reference property
        if(this.gloopObject.isReferenceProperty()) {
            return RefactoringStatus.createFatalErrorStatus(
                    String.format("'%s' is a reference property, cannot be modified",
                            this.gloopObject.getPath(false)));
        }
        return RefactoringStatus.create(Status.OK_STATUS);
    }
    
    @Override
    public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context)
            throws CoreException, OperationCanceledException {
        // No final checks are made; any conflicts are left to the participants' own conditions.
        return RefactoringStatus.create(Status.OK_STATUS);
    }

    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
        // The change only queues a set of the "name" property on the builder; nothing is renamed
        // until the batch runs.
        return new RenameGloopObjectChange(this.batchOperationBuilder, this.gloopObject, this.renameArgs.getNewName());
    }

    @Override
    public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants)
            throws CoreException {
        // The empty natures array means participants are not filtered by project nature.
        return ParticipantManager.loadRenameParticipants(status, this, this.gloopObject, this.renameArgs, new String[0] /* natures */, sharedParticipants);
    }
    
    @Override
    public BatchOperation.BatchOperationBuilder getBatchOperationBuilder() {
        return this.batchOperationBuilder;
    }

}
