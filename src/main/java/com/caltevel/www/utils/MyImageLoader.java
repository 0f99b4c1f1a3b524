/*
 * Builds one Picasso request per call from the optional placeholder, error image, size and cache
 * choices, then loads it into the view.
 */
package com.caltevel.www.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images (http:// or file:// uris) into image views.
 */
public class MyImageLoader {

	/**
	 * Shows loadingRes while loading and errorRes on failure. A positive width and height scale
	 * the image down to that size, centre-cropped. cacheInMemory false keeps the image out of the
	 * memory cache.
	 */
	public static void load2(Context context, ImageView view, String uri, int loadingRes, int errorRes,
			boolean cacheInMemory, int width, int height) {
		if (view == null) {
			return;
		}
		if (uri == null || uri.equals("")) {
			// No request is made for an empty uri; the error image is shown at once, and errorRes
			// 0 clears the view.
			view.setImageResource(errorRes);
			return;
		}
		RequestCreator request = Picasso.with(context).load(uri);
		// 0 means no placeholder; likewise 0 below means no error image.
		if (loadingRes != 0) {
			request.placeholder(loadingRes);
		}
		if (errorRes != 0) {
			request.error(errorRes);
		}
		// Both sizes must be positive; with either one 0 the image loads at full size.
		if (width > 0 && height > 0) {
			request.resize(width, height).centerCrop();
		}
		if (!cacheInMemory) {
			// NO_CACHE skips reading the memory cache and NO_STORE skips writing to it, so the
			// image is decoded anew each time.
			request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
		}
		request.into(view);
	}
}
