/*
 * Wraps a reply body string and parses it on demand into a JSON object or array. A missing body or
 * bad JSON is reported as a DrabenoException, and release drops the body so that later reads fail
 * as missing.
 */
package com.drabeno.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drabeno.basic.DrabenoException;

/**
 * The body of a server reply (or of a pushed message), read as JSON.
 */
public class Response {

	private String body;

	public Response(String body) {
		this.body = body;
	}

	/** The body as a JSON object. */
	public JSONObject getJSONObject() throws DrabenoException {
		if (body == null) {
			throw new DrabenoException("no response body");
		}
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			// The exception message is the raw body text, and the parse error is kept as its
			// cause.
			throw new DrabenoException(body, e);
		}
	}

	/** The body as a JSON array. */
	public JSONArray getJSONArray() throws DrabenoException {
		if (body == null) {
			throw new DrabenoException("no response body");
		}
		try {
			return new JSONArray(body);
		} catch (JSONException e) {
			throw new DrabenoException(body, e);
		}
	}

	/** Lets go of the body; reading it afterwards fails. */
	public void release() {
		body = null;
	}
}
