/* Replacement of the Gloop runtime's IterateStep, written from the plug-in's calls. */
package io.toro.gloop.service.step.iterate;

import io.toro.gloop.object.GloopContextPath;
import io.toro.gloop.service.step.nestable.NestableExpressionStep;

public class IterateStep extends NestableExpressionStep {

	private GloopContextPath input = new GloopContextPath(null);
	private GloopContextPath output = new GloopContextPath(null);
	private boolean append;
	private int delay;
	private boolean closeInputCursor;
	private boolean closeOutputCursor;

	@Override
	public String getType() {
		return "iterate";
	}

	public GloopContextPath getInput() {
		return input;
	}

	public void setInput(GloopContextPath input) {
		this.input = input == null ? new GloopContextPath(null) : input;
	}

	public GloopContextPath getOutput() {
		return output;
	}

	public void setOutput(GloopContextPath output) {
		this.output = output == null ? new GloopContextPath(null) : output;
	}

	public boolean isAppend() {
		return append;
	}

	public boolean getAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public boolean isCloseInputCursor() {
		return closeInputCursor;
	}

	public boolean getCloseInputCursor() {
		return closeInputCursor;
	}

	public void setCloseInputCursor(boolean closeInputCursor) {
		this.closeInputCursor = closeInputCursor;
	}

	public boolean isCloseOutputCursor() {
		return closeOutputCursor;
	}

	public boolean getCloseOutputCursor() {
		return closeOutputCursor;
	}

	public void setCloseOutputCursor(boolean closeOutputCursor) {
		this.closeOutputCursor = closeOutputCursor;
	}
}
