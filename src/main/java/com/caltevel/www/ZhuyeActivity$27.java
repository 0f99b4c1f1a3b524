/*
 * Passes each location report from the location service to the screen's address listener, with
 * longitude, latitude and address unchanged.
 */
package com.caltevel.www;

import com.drabeno.service.DrabenoService.CallBDLocation;

class ZhuyeActivity$27 implements CallBDLocation {
	/**
	 * It is called without a null check, so it must be set.
	 */
	private final ZhuyeActivity$OnGetAddress addressListener;

	ZhuyeActivity$27(final ZhuyeActivity activity, final ZhuyeActivity$OnGetAddress addressListener) {
		this.activity = activity;
		this.addressListener = addressListener;
	}

	@Override
	public void onLocationReceived(String longitude, String latitude, String address) {
		addressListener.onLocated(longitude, latitude, address);
	}
	final ZhuyeActivity activity;
}
