/*
 * Undoable change of a block step's type that also moves its child steps between the main, catch
 * and finally lists. execute rejects an unchanged type, copies the three lists, then calls redo;
 * redo and undo both rebuild all three lists from that copy for their type before setting it. The
 * copy is never altered, so steps a type leaves out stay in it and come back when undo restores
 * the old type.
 */
package io.toro.coder.gloop.core.operation;

import io.toro.coder.gloop.core.model.BlockStepObservable;
import io.toro.coder.gloop.core.model.NestableStepObservable;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.gloop.service.step.block.BlockStepType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetBlockStepTypeOperation extends AbstractOperation {
    private BlockStepObservable blockStep;
    private BlockStepType blockType;
    private BlockStepType oldBlockType;
    /**
     * Copies taken in execute; the live lists are cleared and refilled from these on every redo
     * and undo.
     */
    private List<StepObservable<?>> steps;
    private List<StepObservable<?>> catchSteps;
    private List<StepObservable<?>> finallySteps;

    public SetBlockStepTypeOperation(BlockStepObservable blockStep, BlockStepType blockType) {
        super("Set Block Type");

        this.blockStep = blockStep;
        this.blockType = blockType;
        this.steps = new ArrayList<>();
        this.catchSteps = new ArrayList<>();
        this.finallySteps = new ArrayList<>();
    }

    @Override
    public IStatus execute(IProgressMonitor monitor, IAdaptable info)
            throws ExecutionException {
        this.oldBlockType = this.blockStep.getBlockType();

        // Same type: nothing to redistribute, and the copies stay empty.
        if (this.blockType == this.oldBlockType) {
            return Status.CANCEL_STATUS;
        }

        this.steps.addAll(this.blockStep.getSteps());
        this.catchSteps.addAll(this.blockStep.getCatchStep().getSteps());
        this.finallySteps.addAll(this.blockStep.getFinallyStep().getSteps());

        return this.redo(monitor, info);
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info)
            throws ExecutionException {
        this.updateSteps(this.blockType);
        this.blockStep.setBlockType(this.blockType);

        return Status.OK_STATUS;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info)
            throws ExecutionException {
        this.updateSteps(this.oldBlockType);
        this.blockStep.setBlockType(this.oldBlockType);

        return Status.OK_STATUS;
    }

    private void updateSteps(BlockStepType blockType) {
        // All three live lists are emptied first, so each rebuild starts from nothing and no step
        // is added twice.
        this.blockStep.getSteps().clear();
        this.blockStep.getCatchStep().getSteps().clear();
        this.blockStep.getFinallyStep().getSteps().clear();

        switch (blockType) {
            // BLOCK has no catch or finally section, so catch and finally steps are appended to
            // the main list after the main steps.
            case BLOCK:
                this.addAll(this.blockStep, this.steps);
                this.addAll(this.blockStep, this.catchSteps);
                this.addAll(this.blockStep, this.finallySteps);
                break;

            // Finally steps are left out but kept in the copy, e.g. 2 main, 1 catch and 1 finally
            // become 2 main and 1 catch, and undo restores the finally step.
            case TRY_CATCH:
                this.addAll(this.blockStep, this.steps);
                this.addAll(this.blockStep.getCatchStep(), this.catchSteps);
                break;

            case TRY_FINALLY:
                this.addAll(this.blockStep, this.steps);
                this.addAll(this.blockStep.getFinallyStep(), this.finallySteps);
                break;

            case TRY_CATCH_FINALLY:
                this.addAll(this.blockStep, this.steps);
                this.addAll(this.blockStep.getCatchStep(), this.catchSteps);
                this.addAll(this.blockStep.getFinallyStep(), this.finallySteps);
                break;
        }
    }

    /**
     * Reparents each step to the section it joins and appends it in copy order.
     */
    private void addAll(NestableStepObservable<?> parent, List<StepObservable<?>> steps) {
        List<StepObservable<?>> children = parent.getSteps();

        steps.forEach(step -> {
            step.setParent(parent);
            children.add(step);
        });
    }
}
