/*
 * Small string helpers for emptiness, joining and distance text.
 */
package com.drabeno.util;

/**
 * String helpers.
 */
public class StringUtil {

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Joins the values with sep between them, e.g. {"a","b"} and "," give "a,b". Null values are
	 * written as "".
	 */
	public static String join(String[] values, String sep) {
		if (values == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0 && sep != null) {
				sb.append(sep);
			}
			if (values[i] != null) {
				sb.append(values[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * A distance in metres as text: below 1000 in metres ("350m"), from 1000 on in kilometres with
	 * one decimal ("2.5km").
	 */
	public static String formatDistance(int meters) {
		// Negative distances are shown as 0m.
		if (meters < 0) {
			meters = 0;
		}
		if (meters < 1000) {
			return meters + "m";
		}
		// Locale.US keeps the decimal point a dot; 2549 gives 2.5km.
		return String.format(java.util.Locale.US, "%.1fkm", meters / 1000.0);
	}
}
