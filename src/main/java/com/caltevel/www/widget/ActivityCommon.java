/*
 * Opens another user's page from any screen. It shows the shared loading dialog and asks
 * UserManager for the user's details asynchronously. In the callback it closes the dialog, then
 * either starts BusinessDetailActivity with the result or toasts the error.
 */
package com.caltevel.www.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caltevel.www.entity.Friend;
import com.caltevel.www.user.info.BusinessDetailActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.service.managers.UserManager;
import com.drabeno.util.ToastMakeText;

/**
 * Screens opened from many places: the page of another user.
 */
public class ActivityCommon {

	/**
	 * Fetches the user's details and opens the user page (BusinessDetailActivity, extra
	 * "friendinfo"). While the request runs the loading dialog shows; a failure shows its message
	 * as a toast and opens nothing.
	 */
	public static void openUserPage(long uid, final Activity activity) {
		// The dialog is closed only in the two callbacks below, so it stays up until the manager
		// answers one way or the other.
		DrabenoAlertDialog.loadDialog(activity);
		UserManager.getInstance().getFriendInfo(uid, new OnAsynGetOneListener() {
			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				// The dialog is closed before the finishing check, so it goes away even when no
				// page is opened.
				DrabenoAlertDialog.closeDialog();
				// The screen may have been left while the request ran.
				if (activity.isFinishing())
					return;
				Intent intent = new Intent(activity, BusinessDetailActivity.class);
				Bundle bundle = new Bundle();
				// The entity is cast to Friend, so the result of getFriendInfo has to be a Friend
				// for the page to open.
				bundle.putSerializable("friendinfo", (Friend) entity);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}

			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(activity).showToast(errorMsg);
			}
		});
	}

	/**
	 * Same page, for callers that may be handed data back; every caller passes null.
	 */
	public static void openUserPage(long uid, Activity activity, OnReturnData onReturnData) {
		openUserPage(uid, activity);
	}

	/**
	 * Receiver of data a page opened through openUserPage hands back.
	 */
	public interface OnReturnData {
	}
}
