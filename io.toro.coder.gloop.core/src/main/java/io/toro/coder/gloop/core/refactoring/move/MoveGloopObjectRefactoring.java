/*
 * Wraps a MoveGloopObjectProcessor in an LTK MoveRefactoring and exposes the processor's batch
 * builder, so a caller holding only the refactoring can reach the operations that its changes and
 * participants queued.
 */
package io.toro.coder.gloop.core.refactoring.move;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.gloop.resolver.GloopResolver;

import java.util.List;

import org.eclipse.ltk.core.refactoring.participants.MoveRefactoring;

public class MoveGloopObjectRefactoring
		extends MoveRefactoring {

	public MoveGloopObjectRefactoring(GloopResolver gloopResolver,
			List<GloopObjectObservable<?>> gloopObjects,
			GloopModelObservable newParent) {
		super(new MoveGloopObjectProcessor(gloopResolver, gloopObjects,
				newParent));
	}

	public BatchOperation.BatchOperationBuilder getBatchOperationBuilder() {
		// The cast holds because the constructor always installs a MoveGloopObjectProcessor.
		return ((MoveGloopObjectProcessor) getProcessor())
				.getBatchOperationBuilder();
	}
}
