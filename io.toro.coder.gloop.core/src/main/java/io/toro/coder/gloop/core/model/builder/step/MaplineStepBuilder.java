/*
 * Creates builders for mapline steps, each wrapping a new MaplineStep in an observable made with
 * an empty resolver and no parent, then setting source and target paths through the inherited from
 * and to setters.
 */
package io.toro.coder.gloop.core.model.builder.step;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopObservableFactory;
import io.toro.coder.gloop.core.model.MaplineStepObservable;
import io.toro.gloop.service.step.mapline.MaplineStep;

public class MaplineStepBuilder extends AbstractMaplineBuilder<MaplineStepObservable<MaplineStep>, MaplineStepBuilder> {

	public MaplineStepBuilder(MaplineStepObservable<MaplineStep> step) {
		super(step);
	}
	
	public static MaplineStepBuilder newLine() {
		return new MaplineStepBuilder(GloopObservableFactory.make(CoderGloopResolver.empty(), null, new MaplineStep()));
	}
	
	public static MaplineStepBuilder newLine(String[] from, String[] to) {
		return newLine().from(from).to(to);
	}
	
	public static MaplineStepBuilder newLine(String from, String to) {
		// Each dotted string is split on a literal dot, so "a.b.c" becomes {"a", "b", "c"}.
		return newLine().from(from.split("\\.")).to(to.split("\\."));
	}

}
