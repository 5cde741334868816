/*
 * Represents one of a block step's try, catch or finally sections. It works out its role by
 * comparing itself by identity with the parent block's three children. The three-argument
 * constructor takes an existing step list instead of keeping its own; BlockStepObservable passes
 * its own list this way, so the block and its try section show the same steps.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.step.block.BlockStepChild;

import org.eclipse.core.databinding.observable.list.WritableList;

public class BlockStepChildObservable extends NestableStepObservable<BlockStepChild> {

	private BlockStepObservable blockParent;

	public BlockStepChildObservable(BlockStepObservable parent, BlockStepChild step) {
		super(parent, step);
		this.blockParent = parent;
	}

	public BlockStepChildObservable(BlockStepObservable parent, BlockStepChild step,
			WritableList<StepObservable<?>> children) {
		super(parent, step);
		this.blockParent = parent;
		// Replaces the steps list with the caller's list, so both observables share one list.
		steps = children;
	}

	public String getChildType() {
		if (blockParent.getTryStep() == this) {
			return "Try";
		} else if (blockParent.getCatchStep() == this) {
			return "Catch";
		} else {
			// Any child that is neither the parent's try nor its catch instance reports "Finally",
			// including one the parent no longer references.
			return "Finally";
		}
	}

	public boolean isTryStep() {
		if (blockParent.getTryStep() == this) {
			return true;

		} else {
			return false;
		}
	}

	public boolean isCatchStep() {
		if (blockParent.getCatchStep() == this) {
			return true;

		} else {
			return false;
		}
	}

	public boolean isFinallyStep() {
		if (blockParent.getFinallyStep() == this) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Swaps the list without firing a property change.
	 */
	void setSteps(WritableList<StepObservable<?>> steps) {
		this.steps = steps;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(this.getClass().getSimpleName()).append(" [ childType=").append(getChildType())
				.append(" type=").append(getType()).append(", lineNumber=").append(getLineNumber()).append("]")
				.toString();
	}
}
