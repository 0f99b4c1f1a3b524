/*
 * Forwards a camera auto-focus result to a Handler as a delayed message, which the handler can use
 * to start the next focus pass. Each setHandler call pays for one callback only, because the
 * handler is cleared after use. setHandler must therefore be called again before each focus
 * request.
 */
package com.caltevel.www.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 描述: 自动聚焦回调类
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {

	private static final String TAG = AutoFocusCallback.class.getSimpleName();

	/** 自动聚焦间隔，默认1500毫秒 */
	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

	private Handler handler;
	private int messageWhat;

	void setHandler(Handler handler, int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (handler != null) {
			// The message's obj is the boxed success flag, and its what code is the one given to
			// setHandler.
			Message message = handler.obtainMessage(messageWhat, success);
			// Simulate continuous autofocus by sending a focus request every
			// AUTOFOCUS_INTERVAL_MS milliseconds.
			handler.sendMessageDelayed(message, AUTOFOCUS_INTERVAL_MS);
			// Clearing the handler limits each registration to one message; a later callback with
			// no new setHandler call is only logged.
			handler = null;
		} else {
			Log.d(TAG, "Got auto-focus callback, but no handler for it");
		}
	}
}
