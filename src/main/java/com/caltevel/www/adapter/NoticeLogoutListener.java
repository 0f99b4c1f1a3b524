/*
 * Confirm action of the notice relogin prompt: it dismisses the adapter's dialog, then runs the
 * adapter's logout sequence.
 */
package com.caltevel.www.adapter;

import android.view.View;

class NoticeLogoutListener implements View.OnClickListener {
	final NoticeClickListener parent;

	NoticeLogoutListener(NoticeClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View view) {
		parent.adapter.dialog.dismiss();
		parent.adapter.logout();
	}

}
