/*
 * Confirm handler for the ad-tap login prompt: it closes cityDialog and logs the user out through
 * the adapter's fragment.
 */
package com.caltevel.www.home;

import android.view.View;

class DialogClickListener implements View.OnClickListener{
	final ImagePagerFragmentClickListener listener;

	DialogClickListener(ImagePagerFragmentClickListener listener){
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		listener.adapter.fragment.cityDialog.dismiss();
		listener.adapter.fragment.logout();
	}
	
}
