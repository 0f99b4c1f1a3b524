/*
 * Converts dp to pixels using the display density.
 */
package com.caltevel.www.utils;

import android.content.Context;

/**
 * Unit conversion for layout sizes.
 */
public class CUtil {

	/**
	 * Density-independent pixels to pixels, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds: 11dp at density 1.5 is 16.5, and 17.0 truncates to
		// 17.
		return (int) (dp * density + 0.5f);
	}
}
