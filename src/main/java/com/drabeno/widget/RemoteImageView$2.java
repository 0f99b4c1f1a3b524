package com.drabeno.widget;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drabeno.util.IOUtil;
import com.drabeno.util.ThreadUtil;

/**
 * Converts an IOUtil cache result into a handler message.
 */
class RemoteImageView$2 implements IOUtil.CacheCompleteListener {
	final RemoteImageView view;
	private final Handler handler;

	RemoteImageView$2(RemoteImageView view, Handler handler) {
		this.view = view;
		this.handler = handler;
	}

	@Override
	public void onCacheComplete(String url, boolean complete, String type, Object extra) {
		try {
			if ((!TextUtils.isEmpty(type)) && ("remote".equalsIgnoreCase(type))) {
				// arg2 1 marks a remote fetch; obj is the url only when complete, else null.
				Message msg = ThreadUtil.obtainMessage(0, 1, (complete ? url : null));
				this.handler.sendMessage(msg);
			} else {
				Message msg = ThreadUtil.obtainMessage(0, 0, (complete ? url : null));
				this.handler.sendMessage(msg);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
