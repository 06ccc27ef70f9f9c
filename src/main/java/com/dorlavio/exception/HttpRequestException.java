package com.dorlavio.exception;

/**
 * Thrown by HttpRequestService when a request to a remote server fails.
 */
public class HttpRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the cause, so the original failure shows in the stack trace.
	 */
	public HttpRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
