/* Replacement of the Gloop runtime's MaplineStep (one from -> to line of a map or invoke step), written from the plug-in's calls. */
package io.toro.gloop.service.step.mapline;

import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.Step;
import io.toro.gloop.service.step.invoke.InvokeStep;
import io.toro.gloop.service.step.map.MapStep;

public class MaplineStep extends AbstractGloopStep {

	private String[] from;
	private String[] to;
	private int priority;

	@Override
	public String getType() {
		return "mapline";
	}

	public String[] getFrom() {
		return from;
	}

	public void setFrom(String[] from) {
		this.from = from;
	}

	public String[] getTo() {
		return to;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/* A line is numbered within its owner: 1.. over a map step's lines, or over an invoke step's inputs then outputs. */
	@Override
	public int getLineNumber() {
		Step parent = getParent();
		if (parent instanceof MapStep) {
			return ((MapStep) parent).getLines().indexOf(this) + 1;
		}
		if (parent instanceof InvokeStep) {
			InvokeStep invoke = (InvokeStep) parent;
			int index = invoke.getInputs().indexOf(this);
			if (index >= 0) {
				return index + 1;
			}
			index = invoke.getOutputs().indexOf(this);
			return index < 0 ? 0 : invoke.getInputs().size() + index + 1;
		}
		return super.getLineNumber();
	}

	@Override
	public MaplineStep clone() {
		MaplineStep copy = (MaplineStep) super.clone();
		copy.from = from == null ? null : from.clone();
		copy.to = to == null ? null : to.clone();
		return copy;
	}
}
