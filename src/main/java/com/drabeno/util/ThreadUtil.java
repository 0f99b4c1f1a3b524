/*
 * Builds a pooled Message with what, arg2 and obj filled in.
 */
package com.drabeno.util;

import android.os.Message;

/**
 * Message helpers for handlers.
 */
public class ThreadUtil {

	/**
	 * A pooled Message with what, arg2 and obj set.
	 */
	public static Message obtainMessage(int what, int arg2, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg2 = arg2;
		msg.obj = obj;
		return msg;
	}
}
