/* Replacement of the Gloop runtime's BlockStepType, written from the plug-in's calls. */
package io.toro.gloop.service.step.block;

public enum BlockStepType {
	BLOCK, TRY_CATCH, TRY_FINALLY, TRY_CATCH_FINALLY
}
