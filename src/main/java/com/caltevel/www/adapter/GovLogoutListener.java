/*
 * Confirm action of the relogin prompt: it closes the adapter's dialog, then runs the adapter's
 * logout sequence.
 */
package com.caltevel.www.adapter;

import android.view.View;

class GovLogoutListener implements View.OnClickListener {
	final GovClickListener parent;

	GovLogoutListener(GovClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		parent.adapter.dialog.dismiss();
		parent.adapter.logout();
	}

}
