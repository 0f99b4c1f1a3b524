/*
 * HTTP handler for the shopping-update check. On success it passes the raw body to the UI thread
 * for parsing, unless the screen is null or finishing. Failures are dropped silently.
 */
package com.caltevel.www;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class ZhuyeActivity$31 extends AsyncHttpResponseHandler {
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new ZhuyeActivity$31$1(this, responseBody));
		}
	}
	ZhuyeActivity$31(final ZhuyeActivity activity) {
		this.activity = activity;
	}
	final ZhuyeActivity activity;
}
