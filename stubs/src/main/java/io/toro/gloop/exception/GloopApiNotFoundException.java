/* Replacement of the Gloop runtime's GloopApiNotFoundException, written from the plug-in's calls. */
package io.toro.gloop.exception;

public class GloopApiNotFoundException extends GloopException {

	private static final long serialVersionUID = 1L;

	public GloopApiNotFoundException(String message) {
		super(message);
	}
}
