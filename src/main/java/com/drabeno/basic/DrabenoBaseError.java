/*
 * Plain mutable pair of strings passed to the error callbacks; both fields stay null when the
 * no-arg constructor is used.
 */
package com.drabeno.basic;

/**
 * Error value handed to result callbacks: a code and a message.
 */
public class DrabenoBaseError {
	public String code;
	public String msg;

	public DrabenoBaseError() {
	}

	public DrabenoBaseError(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}

}
