/*
 * Base builder for invoke steps: attaches input and output models plus the map lines on each side
 * of the invocation. Models are wrapped by makeInvokeableContext with this step as parent. Every
 * line overload ends in line, whether it starts from a ready observable, a builder, a from/to pair
 * or a set expression. line picks the input or output list from its flag and makes the step the
 * line's parent. Declare and unload come from AbstractContextEditingStepBuilder.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.InvokeStepObservable;
import io.toro.coder.gloop.core.model.MaplineStepObservable;
import io.toro.coder.gloop.core.model.builder.object.GloopModelBuilder;

public abstract class InvokeStepBuilder<T extends InvokeStepObservable<?>, B extends InvokeStepBuilder<T, B>> extends AbstractContextEditingStepBuilder<T, B> {
    
    public InvokeStepBuilder(T step) {
        super(step);
    }
    
    /**
     * Keeps only the model's gloop object, wraps it in a new invokeable context owned by this
     * step, and replaces any earlier input model. output below works the same way for the output
     * side.
     */
    public B input(GloopModelObservable inputModel) {
        this.step.setInputModel(GloopObservableFactory.makeInvokeableContext(CoderGloopResolver.empty(), step, inputModel.getGloopObject()));
        return (B) this;
    }
    
    public B input(GloopModelBuilder inputModelBuilder) {
        return input(inputModelBuilder.build());
    }
    
    public B output(GloopModelObservable outputModel) {
        this.step.setOutputModel(GloopObservableFactory.makeInvokeableContext(CoderGloopResolver.empty(), step, outputModel.getGloopObject()));
        return (B) this;
    }
    
    public B output(GloopModelBuilder outputModelBuilder) {
        return output(outputModelBuilder.build());
    }
    
    /**
     * This single-builder overload is chosen over the varargs one at 472 when exactly one builder
     * is passed, since Java prefers the non-varargs match. Both end in the same input-side line
     * call.
     */
    public B inputLine(AbstractMaplineBuilder<?, ?> lineBuilder) {
        return line(lineBuilder.build(), true);
    }
    
    public B inputLines(MaplineStepObservable<?>... lines) {
        for (MaplineStepObservable<?> line : lines) {
            line(line, true);
        }
        return (B) this;
    }
    
    
    public B inputLine(AbstractMaplineBuilder<?, ?>... lineBuilders) {
        for (AbstractMaplineBuilder<?, ?> lineBuilder : lineBuilders) {
            line(lineBuilder.build(), true);
        }
        return (B) this;
    }
    
    /**
     * Builds a MaplineStepBuilder line from the source path to the target path and files it as an
     * input line.
     */
    public B inputLine(String[] from, String[] to) {
        return line(MaplineStepBuilder.newLine(from, to).build(), true);
    }
    
    public B inputLine(String from, String to) {
        return line(MaplineStepBuilder.newLine(from, to).build(), true);
    }
    
    /**
     * Builds a SetStepBuilder line that assigns the expression to the target path, filed on the
     * input side.
     */
    public B inputSet(String[] to, String expression) {
        return line(SetStepBuilder.newSet(to, expression).build(), true);
    }
    
    public B inputSet(String to, String expression) {
        return line(SetStepBuilder.newSet(to, expression).build(), true);
    }
    
    /**
     * From here down, each overload mirrors its input counterpart but passes false, so the line
     * lands in the output list.
     */
    public B outputLine(AbstractMaplineBuilder<?, ?> lineBuilder) {
        return line(lineBuilder.build(), false);
    }
    
    public B outputLines(MaplineStepObservable<?>... lines) {
        for (MaplineStepObservable<?> line : lines) {
            line(line, false);
        }
        return (B) this;
    }
    
    public B outputLine(AbstractMaplineBuilder<?, ?>... lineBuilders) {
        for (AbstractMaplineBuilder<?, ?> lineBuilder : lineBuilders) {
            line(lineBuilder.build(), false);
        }
        return (B) this;
    }
    
    public B outputLine(String[] from, String[] to) {
        return line(MaplineStepBuilder.newLine(from, to).build(), false);
    }
    
    public B outputLine(String from, String to) {
        return line(MaplineStepBuilder.newLine(from, to).build(), false);
    }
    
    public B outputSet(String[] to, String expression) {
        return line(SetStepBuilder.newSet(to, expression).build(), false);
    }
    
    public B outputSet(String to, String expression) {
        return line(SetStepBuilder.newSet(to, expression).build(), false);
    }
    
    /**
     * true adds to the input lines and false to the output lines; for example, inputLine("a","b")
     * builds a line a to b and appends it to getInputLines. On both sides the parent becomes the
     * invoke step itself, not a sub-container. Nothing is checked for duplicates.
     */
    @SuppressWarnings("unchecked")
    protected B line(MaplineStepObservable<?> line, boolean input) {
        if (input) {
            step.getInputLines().add(line);
        } else {
            step.getOutputLines().add(line);
        }
        line.setParent(step);
        return (B) this;
    }
}
