/*
 * Callback contract for an asynchronous request's outcome: a status code with a result or a
 * message.
 */
package com.caltevel.www.shopping;

/**
 * Completion of an asynchronous request: statusCode 200 with the result, or another code with the
 * failure message.
 */
public interface AsyncTaskCompleteListener {
	public void onComplete(int statusCode, Object content);
}
