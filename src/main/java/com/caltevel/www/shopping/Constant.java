package com.caltevel.www.shopping;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Constants of the shopping tab: the last answer of each shopping request (kept by request name)
 * and the error code of a request the server refuses as no longer valid (answered silently).
 */
public class Constant {

	/** The "errorcode" of an answer refused because the sign-in is no longer valid. */
	public static final String OPT_INVALID = "-1";

	/** The last answer of each shopping request, by request name (e.g. "shopping_main"). */
	public static final HashMap<String, JSONObject> RETVAL = new HashMap<String, JSONObject>();
}
