package com.caltevel.www;

/**
 * A tab fragment that gets the back key first: the hosting activity asks it through
 * onBackPressed before closing.
 */
public abstract class BackHandledFragment extends BaseFragment {

	/** Handles the back key; true when the fragment used it and the activity must do nothing. */
	public abstract boolean onBackPressed();
}
