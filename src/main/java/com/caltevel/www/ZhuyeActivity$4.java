/*
 * Dialog button handler that opens the announcement whose id the dialog was built with and then
 * empties the shared newTopMsgMap. With an empty id nothing happens, and the map is left as it is.
 */
package com.caltevel.www;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.drabeno.basic.DrabenoApplication;

class ZhuyeActivity$4 implements DialogInterface.OnClickListener {
	private final String msgId;
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		if (!TextUtils.isEmpty(msgId)) {
			// msgId must be a decimal long; otherwise parseLong throws before the map is cleared.
			ZhuyeActivity.openAnnouncement(this.activity, Long
					.parseLong(msgId));
			DrabenoApplication.newTopMsgMap.clear();
		}
	}
	ZhuyeActivity$4(final ZhuyeActivity activity, final String msgId) {
		this.activity = activity;
		this.msgId = msgId;
	}
	final ZhuyeActivity activity;
}
