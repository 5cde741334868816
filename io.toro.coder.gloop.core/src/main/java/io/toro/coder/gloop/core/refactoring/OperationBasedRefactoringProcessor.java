/*
 * Lets participants fetch the processor's shared batch operation builder.
 */
package io.toro.coder.gloop.core.refactoring;

import io.toro.coder.core.operation.BatchOperation.BatchOperationBuilder;

public interface OperationBasedRefactoringProcessor {

	BatchOperationBuilder getBatchOperationBuilder();
}
