/*
 * Closes the fragment's cityDialog and logs the user out when its confirm button is clicked.
 */
package com.caltevel.www.home;

import android.view.View;

class InCompatibleListener implements View.OnClickListener{
	final HomeFramgent fragment;

	InCompatibleListener(HomeFramgent fragment){
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.cityDialog.dismiss();
		fragment.logout();
	}
	
}
