package com.caltevel.www.dialog.activity;

import com.caltevel.www.widget.GovAppraiseDialog;

/**
 * Confirm listener that resubmits stored values. Nothing in this class assigns its fields.
 */
class ShowAppraiseDialogActivity$2$2 implements GovAppraiseDialog.OnConfirmListener {
	ShowAppraiseDialogActivity$2 outer;
	private long gsId;
	private int score;
	private String truenName;
	
	@Override
	public void onConfirm(int _starCount, String comment) {

		// Sends gsId, score and truenName exactly as stored on this instance.
		outer.activity.submitAppraise(gsId, score, comment,
				truenName);

	}

}
