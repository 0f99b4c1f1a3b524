/*
 * checkMsg asks MessageManager to fetch the messages asynchronously and answers through its
 * listener. On success the loading dialog is closed and a "roster.system_request" broadcast tells
 * listening screens to refresh. On failure only the dialog is closed, with no broadcast and no
 * message.
 */
package com.caltevel.www.shopping;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.managers.MessageManager;

/**
 * Checks the user's messages: the message center is fetched again (kept by MessageManager in the
 * "Message" setting) and the screens are told to refresh their message hints.
 */
public class UserMsgManager {

	public void checkMsg(final FragmentActivity activity) {
		// Nothing is fetched for a null or finishing activity, because the success path sends its
		// broadcast through that activity.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		MessageManager.getInstance().fetchMessage(activity, new DrabenoManager_I.OnAsynGetOneListener() {
			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				DrabenoAlertDialog.closeDialog();
				// Without an "action" extra the receivers read 1: refresh the news hint.
				activity.sendBroadcast(new Intent("roster.system_request"));
			}

			@Override
			public void OnAsynRequestFail(String code, String msg) {
				DrabenoAlertDialog.closeDialog();
			}
		});
	}
}
