package com.caltevel.www.dialog.activity;

import com.caltevel.www.widget.GovAppraiseDialog;

/**
 * Passes the star count and comment from the dialog, along with the id and title read in onCreate,
 * to submitAppraise.
 */
class ShowAppraiseDialogActivity$1 implements GovAppraiseDialog.OnConfirmListener {
	final  ShowAppraiseDialogActivity activity;

	ShowAppraiseDialogActivity$1(ShowAppraiseDialogActivity activity) {
		this.activity = activity;	
	}
	
	@Override
	public void onConfirm(int starCount, String comment) {
		// The title is passed in the name slot and is reused if the dialog is shown again.
		activity.submitAppraise(activity.gsId, starCount, comment, activity.title);
	}

}
