/*
 * On click, closes the screen's prompt dialog first and then lets the screen continue through
 * afterPromptClosed.
 */
package com.caltevel.www;

import android.view.View;

class ZhuyeActivity$29 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		this.activity.promptDialog.dismissDialog();
		this.activity.afterPromptClosed();
	}
	ZhuyeActivity$29(final ZhuyeActivity activity) {
		this.activity = activity;
	}
	final ZhuyeActivity activity;
}
