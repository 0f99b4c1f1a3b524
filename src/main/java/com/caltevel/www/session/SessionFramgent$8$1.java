package com.caltevel.www.session;

import android.view.View;

/**
 * Confirm on the "please sign in again" dialog of the secretary button: closes it and logs out.
 */
class SessionFramgent$8$1 implements View.OnClickListener {
	final SessionFramgent$8 owner;

	SessionFramgent$8$1(SessionFramgent$8 owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.fragment.networkDialog.dismiss();
		owner.fragment.logout();
	}
}
