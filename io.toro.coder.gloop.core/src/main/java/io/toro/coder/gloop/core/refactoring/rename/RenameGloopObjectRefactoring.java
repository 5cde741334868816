/*
 * Wraps RenameGloopObjectProcessor in an Eclipse RenameRefactoring and exposes its batch operation
 * builder, so the caller can obtain the batch that the changes fill.
 */
package io.toro.coder.gloop.core.refactoring.rename;

import io.toro.coder.core.operation.BatchOperation;
import io.toro.coder.gloop.core.model.GloopObjectObservable;

import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;

public class RenameGloopObjectRefactoring extends RenameRefactoring {
    
    public RenameGloopObjectRefactoring(GloopObjectObservable<?> gloopObject, String newName) {
        super(new RenameGloopObjectProcessor(gloopObject, newName));
    }
    
    public BatchOperation.BatchOperationBuilder getBatchOperationBuilder() {
        // The cast holds because the constructor always gives the superclass a
        // RenameGloopObjectProcessor.
        return ((RenameGloopObjectProcessor) getProcessor()).getBatchOperationBuilder();
    }

}
