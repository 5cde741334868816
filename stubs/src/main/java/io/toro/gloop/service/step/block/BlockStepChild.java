/* Replacement of the Gloop runtime's BlockStepChild (the try, catch or finally part of a block step), written from the plug-in's calls. */
package io.toro.gloop.service.step.block;

import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.nestable.NestableStep;

import java.util.List;

public class BlockStepChild extends NestableStep {

	@Override
	public String getType() {
		return "blockStepC";
	}

	/* The try part holds the block step's own child list. */
	BlockStepChild share(List<AbstractGloopStep> steps) {
		children = steps;
		return this;
	}
}
