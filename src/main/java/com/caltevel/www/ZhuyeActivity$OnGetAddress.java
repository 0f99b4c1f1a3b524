/*
 * Callback that receives a location fix as longitude, latitude and address strings.
 */
package com.caltevel.www;

interface ZhuyeActivity$OnGetAddress {
	public void onLocated(String longitude, String latitude, String address);
}
