/*
 * Joins the first-choice word of each slot of one speech recognition result into a single string.
 */
package com.caltevel.www.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads speech recognition results.
 */
public class JsonParser {

	/**
	 * The recognised text of one result segment, e.g.
	 * {"sn":1,"ls":true,"ws":[{"cw":[{"w":"text"}]}]} gives "text". Each word slot ("ws") takes
	 * its first candidate ("cw"[0].w).
	 */
	public static String parseWords(String json) throws JSONException {
		StringBuilder words = new StringBuilder();
		// A null or empty segment gives "" without parsing; malformed JSON still throws
		// JSONException to the caller.
		if (json == null || json.equals("")) {
			return "";
		}
		JSONObject result = new JSONObject(json);
		JSONArray ws = result.optJSONArray("ws");
		if (ws == null) {
			return "";
		}
		for (int i = 0; i < ws.length(); i++) {
			JSONObject slot = ws.optJSONObject(i);
			// Slots that are not objects or have no candidates are skipped, so they do not fail
			// the whole segment.
			if (slot == null) {
				continue;
			}
			JSONArray cw = slot.optJSONArray("cw");
			if (cw == null || cw.length() == 0) {
				continue;
			}
			JSONObject first = cw.optJSONObject(0);
			if (first != null) {
				// optString gives "" for a missing "w", so such a slot adds nothing.
				words.append(first.optString("w"));
			}
		}
		return words.toString();
	}
}
