/*
 * Shows a short toast from any thread: directly on the main thread, otherwise by posting to it. A
 * null context or text shows nothing.
 */
package com.drabeno.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast; callable from any thread (the toast is posted to the main thread).
 */
public class ToastMakeText {

	private final Context context;

	public ToastMakeText(Context context) {
		this.context = context;
	}

	public void showToast(final String text) {
		if (context == null || text == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			// A new main-looper Handler is made for each post, so no handler state is kept.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
