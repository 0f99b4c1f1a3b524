/*
 * Dialog button handler that only empties the shared newTopMsgMap and opens no screen.
 */
package com.caltevel.www;

import android.content.DialogInterface;

import com.drabeno.basic.DrabenoApplication;

class ZhuyeActivity$5 implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		DrabenoApplication.newTopMsgMap.clear();
	}
	ZhuyeActivity$5(final ZhuyeActivity activity) {
		this.activity = activity;
	}
	final ZhuyeActivity activity;
}
