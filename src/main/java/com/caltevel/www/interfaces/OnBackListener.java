/*
 * Declares a one-method callback, onBack, taking no arguments and returning nothing.
 */
package com.caltevel.www.interfaces;

public interface OnBackListener {
	public void onBack();
}
