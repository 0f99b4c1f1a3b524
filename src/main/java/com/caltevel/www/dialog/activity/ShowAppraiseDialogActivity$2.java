package com.caltevel.www.dialog.activity;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoManager_I.OnAsynRequestListener;
import com.drabeno.util.ToastMakeText;
import com.caltevel.www.R;
import com.caltevel.www.widget.GovAppraiseDialog;

/**
 * Handles the result of a rating submission and carries what is needed to show the dialog again.
 */
class ShowAppraiseDialogActivity$2 implements OnAsynRequestListener{
	final ShowAppraiseDialogActivity activity;
	private final long gsId;
	private final int score;
	private final String truenName;

	ShowAppraiseDialogActivity$2(ShowAppraiseDialogActivity activity, String truenName, long gsId, int score) {
		this.activity = activity;
		this.truenName = truenName;
		this.gsId = gsId;
		this.score = score;
	}
	
	@Override
	public void OnAsynRequestCallBack(Object obj) {
		// Closes the loading dialog first on every path.
		DrabenoAlertDialog.closeDialog();
		if (null != activity
				&& !activity.isFinishing()) {
			// The success payload is cast to String. A payload of any other type throws here.
			new ToastMakeText(activity)
					.showToast((String) obj);
		}
		// Finishes after success even when the activity was already finishing.
		activity.finish();

	}

	@Override
	public void OnAsynRequestFail(String exceptionMsg,
			String errorMsg) {
		DrabenoAlertDialog.closeDialog();
		if (null != activity
				&& !activity.isFinishing()) {
			new ToastMakeText(activity)
					.showToast(errorMsg);
			// If the error text contains the review-limit string, the dialog is reopened and the
			// activity stays open. Any other error finishes it.
			if (errorMsg
					.contains(activity
							.getResources().getString(
									R.string.review_limit))) {
				new GovAppraiseDialog(
						activity)
						.setTitle(truenName)
						.setConfirmListener(
								new ShowAppraiseDialogActivity$2$1(this, gsId, score, truenName));
			} else {
				activity.finish();
			}
		}

	}

}
