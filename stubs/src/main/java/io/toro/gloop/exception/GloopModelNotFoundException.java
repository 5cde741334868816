/* Replacement of the Gloop runtime's GloopModelNotFoundException, written from the plug-in's calls. */
package io.toro.gloop.exception;

public class GloopModelNotFoundException extends GloopException {

	private static final long serialVersionUID = 1L;

	public GloopModelNotFoundException(String message) {
		super(message);
	}
}
