/*
 * Dialog button handler that opens AuthInfoActivity with withdraw set to false and then empties
 * the shared newTopMsgMap after startActivity is called.
 */
package com.caltevel.www;

import android.content.DialogInterface;
import android.content.Intent;

import com.drabeno.basic.DrabenoApplication;
import com.caltevel.www.mywallet.AuthInfoActivity;

class ZhuyeActivity$7 implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		Intent intent = new Intent(this.activity, AuthInfoActivity.class);
		intent.putExtra("withdraw", false);
		this.activity.startActivity(intent);
		DrabenoApplication.newTopMsgMap.clear();

	}
	ZhuyeActivity$7(final ZhuyeActivity activity) {
		this.activity = activity;
	}
	final ZhuyeActivity activity;
}
