/* Replacement of the Gloop runtime's GloopException (the checked failure of Gloop lookups), written from the plug-in's calls. */
package io.toro.gloop.exception;

public class GloopException extends Exception {

	private static final long serialVersionUID = 1L;

	public GloopException(String message) {
		super(message);
	}
}
