package com.drabeno.widget;

/**
 * Called with the local file path after a successful load.
 */
public abstract interface RemoteImageView$setBitmapListener {
	public abstract void onBitmapLoaded(String path);
}
