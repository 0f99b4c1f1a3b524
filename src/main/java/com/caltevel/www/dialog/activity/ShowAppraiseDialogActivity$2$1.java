package com.caltevel.www.dialog.activity;

import com.caltevel.www.widget.GovAppraiseDialog;

/**
 * Confirm listener for the dialog that is reshown after a review-limit failure.
 */
class ShowAppraiseDialogActivity$2$1 implements GovAppraiseDialog.OnConfirmListener {
	final ShowAppraiseDialogActivity$2 outer;
	private final long gsId;
	private final int score;
	private final String truenName;

	ShowAppraiseDialogActivity$2$1(ShowAppraiseDialogActivity$2 outer, long gsId, int score, String truenName) {
		this.outer = outer;	
		this.gsId = gsId;
		this.score = score;
		this.truenName = truenName;
	}
	
	@Override
	public void onConfirm(int _starCount, String comment) {

		// Resubmits the score from the first attempt. The new star count in _starCount is ignored,
		// and only the comment is taken from this dialog.
		outer.activity.submitAppraise(gsId, score, comment,
				truenName);

	}

}
