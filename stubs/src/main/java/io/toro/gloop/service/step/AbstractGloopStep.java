/* Replacement of the Gloop runtime's AbstractGloopStep, written from the plug-in's calls. */
package io.toro.gloop.service.step;

import io.toro.gloop.service.GloopService;

import java.util.Collections;
import java.util.List;

public abstract class AbstractGloopStep implements Step, Cloneable {

	private Step parent;
	private String label;
	private String comments;
	private boolean enabled = true;

	public abstract String getType();

	public Step getParent() {
		return parent;
	}

	public void setParent(Step parent) {
		this.parent = parent;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/*
	 * Line numbers run depth-first from 1 over the whole tree of the service (or of the topmost
	 * detached step), through the children a step shows (see lineChildren). Computed on demand,
	 * so they follow every edit of the step lists. 0 when the step is not reachable from its root.
	 */
	public int getLineNumber() {
		Step root = this;
		while (root instanceof AbstractGloopStep && ((AbstractGloopStep) root).parent != null) {
			root = ((AbstractGloopStep) root).parent;
		}
		List<? extends AbstractGloopStep> top = root instanceof GloopService ? ((GloopService) root).getSteps()
				: Collections.singletonList((AbstractGloopStep) root);
		int[] line = { 0 };
		for (AbstractGloopStep step : top) {
			if (number(step, line)) {
				return line[0];
			}
		}
		return 0;
	}

	private boolean number(AbstractGloopStep step, int[] line) {
		line[0]++;
		if (step == this) {
			return true;
		}
		for (AbstractGloopStep child : step.lineChildren()) {
			if (number(child, line)) {
				return true;
			}
		}
		return false;
	}

	/* The child steps that take line numbers after this one. */
	protected List<? extends AbstractGloopStep> lineChildren() {
		return Collections.emptyList();
	}

	/* A deep copy without a parent; subclasses copy their own lists. */
	@Override
	public AbstractGloopStep clone() {
		try {
			AbstractGloopStep copy = (AbstractGloopStep) super.clone();
			copy.parent = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [type=" + getType() + ", label=" + label + "]";
	}
}
