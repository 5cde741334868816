/*
 * Sets an iterate step's input and output paths, append flag, delay and the two cursor-closing
 * flags. Expression and nesting setters come from AbstractNestableExpressionStepBuilder. Each
 * setter writes straight to the step and returns this as B.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.IterateStepObservable;

public class AbstractIterateStepBuilder<T extends IterateStepObservable<?>, B extends AbstractIterateStepBuilder<T, B>> extends AbstractNestableExpressionStepBuilder<T, B> {

    public AbstractIterateStepBuilder(T step) {
        super(step);
    }

    @SuppressWarnings("unchecked")
    public B input(String... path) {
        step.setInputPath(path);
        return (B) this;
    }

    /**
     * "items.list" becomes {"items","list"}. The call replaces the input path; it does not add to
     * it.
     */
    public B input(String path) {
        return input(path.split("\\."));
    }

    @SuppressWarnings("unchecked")
    public B output(String... path) {
        step.setOutputPath(path);
        return (B) this;
    }

    public B output(String path) {
        return output(path.split("\\."));
    }

    @SuppressWarnings("unchecked")
    public B append(boolean append) {
        step.setAppend(append);
        return (B) this;
    }

    /**
     * The value is passed through unchanged, with no range check at this level.
     */
    @SuppressWarnings("unchecked")
    public B delay(int delay) {
        step.setDelay(delay);
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B closeInput(boolean close) {
        step.setCloseInputCursor(close);
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B closeOutput(boolean close) {
        step.setCloseOutputCursor(close);
        return (B) this;
    }
}
