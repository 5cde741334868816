/* Replacement of the Gloop runtime's MapStep, written from the plug-in's calls. */
package io.toro.gloop.service.step.map;

import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep;
import io.toro.gloop.service.step.mapline.MaplineStep;

import java.util.ArrayList;
import java.util.List;

public class MapStep extends AbstractContextEditingStep {

	private List<MaplineStep> lines = new ArrayList<>();

	@Override
	public String getType() {
		return "map";
	}

	public List<MaplineStep> getLines() {
		return lines;
	}

	@Override
	public MapStep clone() {
		MapStep copy = (MapStep) super.clone();
		copy.lines = new ArrayList<>();
		for (MaplineStep line : lines) {
			MaplineStep lineCopy = line.clone();
			lineCopy.setParent(copy);
			copy.lines.add(lineCopy);
		}
		return copy;
	}
}
