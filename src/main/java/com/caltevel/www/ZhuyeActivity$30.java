/*
 * After an asynchronous insert, calls refresh(true) on the screen when the returned string parses
 * to a positive number; failures are ignored.
 */
package com.caltevel.www;

import com.drabeno.contract.DrabenoManager_I.OnAsynInsertListener;

class ZhuyeActivity$30 implements OnAsynInsertListener {
	ZhuyeActivity$30(final ZhuyeActivity activity) {
		this.activity = activity;
	}
	@Override
	public void OnAsynRequestFail(String code, String msg) {
	}
	@Override
	public void onInsertDone(String result) {
		// A result that is not a decimal long throws NumberFormatException, and a zero or negative
		// value means no refresh.
		if (Long.parseLong(result) > 0) {
			activity.refresh(true);
		}
	}
	final ZhuyeActivity activity;
}
