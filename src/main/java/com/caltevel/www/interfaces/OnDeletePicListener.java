/*
 * Single-method callback that receives an int position through onPicDelete.
 */
package com.caltevel.www.interfaces;

public interface OnDeletePicListener {
	public void onPicDelete(int position);
}
