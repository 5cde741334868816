/*
 * Observable for a block step that holds try, catch and finally child observables built from the
 * step's children. The try child receives this block's own steps list, so steps added to the block
 * are the try steps; catch and finally keep separate lists. The constructor registers each child
 * with observeModel. Replacing the catch or finally child moves that registration from the old
 * child to the new one. The block type is read from the step and written back to it, and
 * setPropertyValue also accepts the type as a string.
 */
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.step.block.BlockStep;
import io.toro.gloop.service.step.block.BlockStepChild;
import io.toro.gloop.service.step.block.BlockStepType;

public class BlockStepObservable extends NestableStepObservable<BlockStep> {

	public static final String P_TRY = "try";
	public static final String P_CATCH = "catch";
	public static final String P_FINALLY = "finally";
	public static final String P_BLOCK_TYPE = "blockType";

	private BlockStepChildObservable tryStep;
	private BlockStepChildObservable catchStep;
	private BlockStepChildObservable finallyStep;

	public BlockStepObservable(InvokeableObservable<?> parent, BlockStep step) {
		super(parent, step);

		this.tryStep = new BlockStepChildObservable(this, step.getBlockStepChild(), steps);
		this.catchStep = new BlockStepChildObservable(this, step.getCatchStepChild());
		this.finallyStep = new BlockStepChildObservable(this, step.getFinallyStepChild());

		observeModel(tryStep);
		observeModel(catchStep);
		observeModel(finallyStep);
	}

	public NestableStepObservable<BlockStepChild> getTryStep() {
		return tryStep;
	}

	/**
	 * Only swaps the reference and fires P_TRY; the observeModel registration made in the
	 * constructor stays on the original try child.
	 */
	public void setTryStep(BlockStepChildObservable tryStep) {
		BlockStepChildObservable oldTryStep = this.tryStep;
		this.tryStep = tryStep;
		firePropertyChange(P_TRY, oldTryStep, tryStep);
	}

	public BlockStepChildObservable getCatchStep() {
		return catchStep;
	}

	public void setCatchStep(BlockStepChildObservable catchStep) {
		BlockStepChildObservable oldCatchStep = this.catchStep;
		unobserveModel(oldCatchStep);
		// The assignment inside the call stores the new child first and then observes it.
		observeModel(this.catchStep = catchStep);
		firePropertyChange(P_CATCH, oldCatchStep, catchStep);
	}

	public BlockStepChildObservable getFinallyStep() {
		return finallyStep;
	}

	public void setFinallyStep(BlockStepChildObservable finallyStep) {
		BlockStepChildObservable oldFinallyStep = this.finallyStep;
		unobserveModel(oldFinallyStep);
		observeModel(this.finallyStep = finallyStep);
		firePropertyChange(P_FINALLY, oldFinallyStep, finallyStep);
	}

	public BlockStepType getBlockType() {
		return step.getBlockType();
	}

	public void setBlockType(BlockStepType blockType) {
		BlockStepType oldBlockType = this.getBlockType();
		step.setBlockType(blockType);
		firePropertyChange(P_BLOCK_TYPE, oldBlockType, blockType);
	}

	@Override
	public Object getPropertyValue(String propertyName) {
		switch (propertyName) {
		case P_BLOCK_TYPE:
			return getBlockType();
		default:
			return super.getPropertyValue(propertyName);
		}
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object value) {
		switch (propertyName) {
		case P_BLOCK_TYPE:
			// Accepts either the enum itself or its constant name as a string.
			if (value instanceof BlockStepType) {
				setBlockType((BlockStepType) value);
				return true;
			} else if (value instanceof String) {
				BlockStepType type = BlockStepType.valueOf((String) value);
				if (type != null) {
					setBlockType(type);
					return true;
				}
			}
		// A value that is neither a BlockStepType nor a String falls through to here and is passed
		// on to the superclass.
		default:
			return super.setPropertyValue(propertyName, value);
		}
	}

}
