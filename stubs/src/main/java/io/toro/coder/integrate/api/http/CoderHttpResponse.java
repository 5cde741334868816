/* Replacement of the Coder IDE's integrate plug-in's CoderHttpResponse, written from the plug-in's calls: the status code and the body, as a String or deserialized. */
package io.toro.coder.integrate.api.http;

public class CoderHttpResponse<T> {
	private final int status;
	private final T content;

	public CoderHttpResponse(int status, T content) {
		this.status = status;
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public T getContent() {
		return content;
	}
}
