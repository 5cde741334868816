/* Replacement of the Gloop runtime's NestableStep (a step holding child steps), written from the plug-in's calls. */
package io.toro.gloop.service.step.nestable;

import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.Step;

import java.util.ArrayList;
import java.util.List;

public abstract class NestableStep extends AbstractGloopStep {

	protected List<AbstractGloopStep> children = new ArrayList<>();

	public List<AbstractGloopStep> getChildren() {
		return children;
	}

	public void addChild(Step step, int index) {
		AbstractGloopStep child = (AbstractGloopStep) step;
		children.add(index, child);
		child.setParent(this);
	}

	public void removeChild(Step step) {
		children.remove(step);
		if (((AbstractGloopStep) step).getParent() == this) {
			((AbstractGloopStep) step).setParent(null);
		}
	}

	@Override
	protected List<? extends AbstractGloopStep> lineChildren() {
		return children;
	}

	@Override
	public NestableStep clone() {
		NestableStep copy = (NestableStep) super.clone();
		copy.children = new ArrayList<>();
		for (AbstractGloopStep child : children) {
			copy.addChild(child.clone(), copy.children.size());
		}
		return copy;
	}
}
