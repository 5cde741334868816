/*
 * Delete refactoring for one Gloop object, built on DeleteGloopObjectProcessor, that also exposes
 * the processor's shared batch operation builder to callers.
 */
package io.toro.coder.gloop.core.refactoring.delete;

import io.toro.coder.core.operation.BatchOperation.BatchOperationBuilder;
import io.toro.coder.gloop.core.model.GloopObjectObservable;

import org.eclipse.ltk.core.refactoring.participants.DeleteRefactoring;

public class DeleteGloopObjectRefactoring extends DeleteRefactoring {

	public DeleteGloopObjectRefactoring(GloopObjectObservable<?> gloopObject) {
		super(new DeleteGloopObjectProcessor(gloopObject));
	}

	public BatchOperationBuilder getBatchOperationBuilder() {
		// The cast holds because the constructor installs a DeleteGloopObjectProcessor.
		return ((DeleteGloopObjectProcessor) getProcessor()).getBatchOperationBuilder();
	}
}
