package com.caltevel.www.dialog.activity;

import android.view.View;

/**
 * Cancel button: broadcasts result 0 with the same key, then finishes.
 */
class ShowConfirmDialogActivity$2 implements View.OnClickListener{
	final  ShowConfirmDialogActivity activity;

	ShowConfirmDialogActivity$2(ShowConfirmDialogActivity activity) {
		this.activity = activity;	
	}

	@Override
	public void onClick(View paramView) {
		activity.resultIntent.putExtra("key_value", activity.keyValue);
		activity.resultIntent.putExtra("key_type", activity.keyType);
		// Result 0 matches the default set in onCreate, so cancel and an untouched result look the
		// same.
		activity.resultIntent.putExtra("result", 0);
		activity.sendBroadcast(activity.resultIntent);
		activity.finish();
	}

}
