/*
 * Builds map steps by appending copy lines and set lines to the step's line list in call order,
 * each with the map step as parent. Declare and unload come from
 * AbstractContextEditingStepBuilder. Every line or set overload ends in
 * line(MaplineStepObservable).
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.MapStepObservable;
import io.toro.coder.gloop.core.model.MaplineStepObservable;
import io.toro.gloop.service.step.map.MapStep;

public class MapStepBuilder extends AbstractContextEditingStepBuilder<MapStepObservable, MapStepBuilder> {

    public MapStepBuilder(MapStepObservable step) {
        super(step);
    }

    public static MapStepBuilder newMap() {
        return new MapStepBuilder(GloopObservableFactory.make(CoderGloopResolver.empty(), null, new MapStep()));
    }

    /**
     * Appends rather than replaces, so adding the same line twice leaves two entries. The parent
     * is set after the line is in the list.
     */
    public MapStepBuilder line(MaplineStepObservable<?> line) {
        step.getLines().add(line);
        line.setParent(step);
        return this;
    }

    /**
     * Builds the line first and then files it through the overload above.
     */
    public MapStepBuilder line(AbstractMaplineBuilder<?, ?> lineBuilder) {
        return line(lineBuilder.build());
    }

    public MapStepBuilder lines(MaplineStepObservable<?>... lines) {
        for (MaplineStepObservable<?> line : lines) {
            line(line);
        }
        return this;
    }

    public MapStepBuilder lines(AbstractMaplineBuilder<?, ?>... lineBuilders) {
        for (AbstractMaplineBuilder<?, ?> lineBuilder : lineBuilders) {
            line(lineBuilder.build());
        }
        return this;
    }

    /**
     * Hands the unbuilt MaplineStepBuilder to line(AbstractMaplineBuilder), which builds it and
     * appends it.
     */
    public MapStepBuilder line(String[] from, String[] to) {
        return line(MaplineStepBuilder.newLine(from, to));
    }

    public MapStepBuilder line(String from, String to) {
        return line(MaplineStepBuilder.newLine(from, to));
    }

    /**
     * Works the same way for SetStepBuilder: the built set line assigns the expression to the
     * target path and joins the same list as copy lines, keeping call order.
     */
    public MapStepBuilder set(String[] to, String expression) {
        return line(SetStepBuilder.newSet(to, expression));
    }

    public MapStepBuilder set(String to, String expression) {
        return line(SetStepBuilder.newSet(to, expression));
    }
}
