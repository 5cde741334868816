/*
 * Builds block steps. Static factories start from an empty block and, for the try variants, set
 * its block type. Catch and finally children go into the step's catch or finally sub-step. Each
 * child's parent is set to that sub-step, not to the block itself.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.BlockStepObservable;
import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.gloop.service.step.block.BlockStep;
import io.toro.gloop.service.step.block.BlockStepType;

public class BlockStepBuilder extends NestableStepBuilder<BlockStepObservable, BlockStepBuilder> {
    
    public BlockStepBuilder(BlockStepObservable step) {
        super(step);
    }
    
    /**
     * Uses an empty resolver and a null parent. The block gets a parent only when something else
     * attaches it.
     */
    public static BlockStepBuilder newBlock() {
        return new BlockStepBuilder(GloopObservableFactory.make(CoderGloopResolver.empty(), null, new BlockStep()));
    }
    
    public static BlockStepBuilder newTryCatch() {
        return newBlock().type(BlockStepType.TRY_CATCH);
    }
    
    public static BlockStepBuilder newTryCatchFinally() {
        return newBlock().type(BlockStepType.TRY_CATCH_FINALLY);
    }
    
    public static BlockStepBuilder newTryFinally() {
        return newBlock().type(BlockStepType.TRY_FINALLY);
    }
    
    public BlockStepBuilder type(BlockStepType type) {
        step.setBlockType(type);
        return this;
    }
    
    /**
     * Appends each child in argument order whatever the block type is set to, then points the
     * child at the catch container.
     */
    public BlockStepBuilder _catch(StepObservable<?>... children) {
        for (StepObservable<?> child : children) {
            step.getCatchStep().getSteps().add(child);
            child.setParent(step.getCatchStep());
        }
        return this;
    }
    
    /**
     * Each builder is built and added one at a time, so the catch list follows argument order.
     */
    public BlockStepBuilder _catch(StepBuilder<?,?>... childBuilders) {
        for (StepBuilder<?,?> childBuilder : childBuilders) {
            _catch(childBuilder.build());
        }
        return this;
    }
    
    /**
     * Works like _catch, but fills the finally container and makes it the parent of each child.
     */
    public BlockStepBuilder _finally(StepObservable<?>... children) {
        for (StepObservable<?> child : children) {
            step.getFinallyStep().getSteps().add(child);
            child.setParent(step.getFinallyStep());
        }
        return this;
    }
    
    public BlockStepBuilder _finally(StepBuilder<?,?>... childBuilders) {
        for (StepBuilder<?,?> childBuilder : childBuilders) {
            _finally(childBuilder.build());
        }
        return this;
    }
}
