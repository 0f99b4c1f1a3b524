/*
 * Starts ImageDetailActivity with the url array under "images" and the start position under
 * "index", and replaces the default transition with a slide-zoom animation.
 */
package com.caltevel.www.widget;

import android.app.Activity;
import android.content.Intent;

import com.caltevel.www.R;
import com.drabeno.image.ImageDetailActivity;

/**
 * Full-screen viewer entry: pages through the given image urls, starting at index.
 */
public class ImageShow {

	public static void show(String[] urls, int index, Activity activity) {
		Intent intent = new Intent(activity, ImageDetailActivity.class);
		intent.putExtra("images", urls);
		intent.putExtra("index", index);
		activity.startActivity(intent);
		// overridePendingTransition only takes effect right after startActivity, so it must stay
		// after that call.
		activity.overridePendingTransition(R.anim.dy_slide_zoom_enter, R.anim.dy_slide_zoom_exit);
	}
}
