/* Replacement of the Gloop runtime's BlockStep, written from the plug-in's calls. Its own children are the try steps; catch and finally parts hold theirs. */
package io.toro.gloop.service.step.block;

import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.nestable.NestableStep;

import java.util.Arrays;
import java.util.List;

public class BlockStep extends NestableStep {

	private BlockStepType blockType = BlockStepType.BLOCK;
	private BlockStepChild tryChild;
	private BlockStepChild catchChild;
	private BlockStepChild finallyChild;

	public BlockStep() {
		tryChild = new BlockStepChild().share(children);
		catchChild = new BlockStepChild();
		finallyChild = new BlockStepChild();
		tryChild.setParent(this);
		catchChild.setParent(this);
		finallyChild.setParent(this);
	}

	@Override
	public String getType() {
		return "block";
	}

	public BlockStepType getBlockType() {
		return blockType;
	}

	public void setBlockType(BlockStepType blockType) {
		this.blockType = blockType == null ? BlockStepType.BLOCK : blockType;
	}

	public BlockStepChild getBlockStepChild() {
		return tryChild;
	}

	public BlockStepChild getCatchStepChild() {
		return catchChild;
	}

	public BlockStepChild getFinallyStepChild() {
		return finallyChild;
	}

	@Override
	protected List<? extends AbstractGloopStep> lineChildren() {
		switch (blockType) {
		case TRY_CATCH:
			return Arrays.asList(tryChild, catchChild);
		case TRY_FINALLY:
			return Arrays.asList(tryChild, finallyChild);
		case TRY_CATCH_FINALLY:
			return Arrays.asList(tryChild, catchChild, finallyChild);
		default:
			return children;
		}
	}

	@Override
	public BlockStep clone() {
		BlockStep copy = (BlockStep) super.clone();
		copy.tryChild = ((BlockStepChild) tryChild.clone()).share(copy.children);
		copy.catchChild = (BlockStepChild) catchChild.clone();
		copy.finallyChild = (BlockStepChild) finallyChild.clone();
		copy.tryChild.setParent(copy);
		copy.catchChild.setParent(copy);
		copy.finallyChild.setParent(copy);
		return copy;
	}
}
