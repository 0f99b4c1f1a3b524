/*
 * Click handler that holds Listener6 and reaches the fragment through listener.fragment.
 */
package com.caltevel.www.home;

import android.view.View;

/**
 * Login button of the prompt Listener6 shows to a logged-out user: the dialog closes and the
 * fragment takes the user to sign in.
 */
class NoUserDialogListener implements View.OnClickListener {
	final Listener6 listener;

	NoUserDialogListener(Listener6 listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before onDialogConfirm runs; cityDialog must already exist here, or
		// this throws NullPointerException.
		listener.fragment.cityDialog.dismiss();
		listener.fragment.onDialogConfirm();
	}
}
