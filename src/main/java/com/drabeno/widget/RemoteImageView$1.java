package com.drabeno.widget;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.caltevel.www.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Runs on the thread that created it and loads the cached file into the view.
 */
class RemoteImageView$1 extends Handler {
	final RemoteImageView view;
	private final RemoteImageView$setBitmapListener setBitmap;

	RemoteImageView$1(RemoteImageView view, RemoteImageView$setBitmapListener listener) {
		this.view = view;
		this.setBitmap = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			Object result = msg.obj;
			// A null obj means caching failed, so nothing is loaded and the listener is not
			// called.
			if ((result != null) && ((result instanceof String))) {
				// Both branches load the same way; arg2 only says whether the file came from a
				// remote fetch.
				if (msg.arg2 == 1) {
					Picasso.with(this.view.context)
							.load(new File(result.toString()))
							.error(R.mipmap.webicon)
							.config(Bitmap.Config.RGB_565)
							.into(this.view);
				} else {
					Picasso.with(this.view.context)
							.load(new File(result.toString()))
							.error(R.mipmap.webicon)
							.config(Bitmap.Config.RGB_565)
							.into(this.view);
				}
				// The listener gets the local file path, not the original URL.
				if (this.setBitmap != null)
					this.setBitmap.onBitmapLoaded(result.toString());
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
