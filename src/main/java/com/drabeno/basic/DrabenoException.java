/*
 * Checked exception carrying a message, a cause or both through the standard Exception
 * constructors; callers must declare or catch it.
 */
package com.drabeno.basic;

/**
 * Checked exception of the request/response layer (e.g. a body that is not the expected JSON).
 */
public class DrabenoException extends Exception {
	private static final long serialVersionUID = 1L;

	public DrabenoException() {
		super();
	}

	public DrabenoException(String message) {
		super(message);
	}

	public DrabenoException(Throwable cause) {
		super(cause);
	}

	public DrabenoException(String message, Throwable cause) {
		super(message, cause);
	}
}
