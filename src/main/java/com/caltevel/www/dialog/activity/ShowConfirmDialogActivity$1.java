package com.caltevel.www.dialog.activity;

import android.view.View;

/**
 * Confirm button: broadcasts result -1 with the key, then finishes.
 */
class ShowConfirmDialogActivity$1 implements View.OnClickListener{
	final  ShowConfirmDialogActivity activity;

	ShowConfirmDialogActivity$1(ShowConfirmDialogActivity activity) {
		this.activity = activity;	
	}

	@Override
	public void onClick(View paramView) {
		// Key extras are written again before sending. The intent is shared with the cancel
		// listener.
		activity.resultIntent.putExtra("key_value", activity.keyValue);
		activity.resultIntent.putExtra("key_type", activity.keyType);
		activity.resultIntent.putExtra("result", -1);
		activity.sendBroadcast(activity.resultIntent);
		activity.finish();
	}

}
