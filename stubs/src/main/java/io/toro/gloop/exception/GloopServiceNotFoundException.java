/* Replacement of the Gloop runtime's GloopServiceNotFoundException, written from the plug-in's calls. */
package io.toro.gloop.exception;

public class GloopServiceNotFoundException extends GloopException {

	private static final long serialVersionUID = 1L;

	public GloopServiceNotFoundException(String message) {
		super(message);
	}
}
