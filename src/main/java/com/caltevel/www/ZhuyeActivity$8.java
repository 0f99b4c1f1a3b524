/*
 * Dialog button handler that only empties the shared newTopMsgMap and leaves the screen where it
 * is.
 */
package com.caltevel.www;

import android.content.DialogInterface;

import com.drabeno.basic.DrabenoApplication;

class ZhuyeActivity$8 implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		DrabenoApplication.newTopMsgMap.clear();
	}
	ZhuyeActivity$8(final ZhuyeActivity activity) {
		this.activity = activity;
	}
	final ZhuyeActivity activity;
}
