/*
 * Dialog button handler that opens MyWalletActivity with no extras and then empties the shared
 * newTopMsgMap.
 */
package com.caltevel.www;

import android.content.DialogInterface;
import android.content.Intent;

import com.drabeno.basic.DrabenoApplication;
import com.caltevel.www.mywallet.MyWalletActivity;

class ZhuyeActivity$9 implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		Intent intent = new Intent(this.activity, MyWalletActivity.class);
		this.activity.startActivity(intent);
		DrabenoApplication.newTopMsgMap.clear();

	}
	ZhuyeActivity$9(final ZhuyeActivity activity) {
		this.activity = activity;
	}
	final ZhuyeActivity activity;
}
