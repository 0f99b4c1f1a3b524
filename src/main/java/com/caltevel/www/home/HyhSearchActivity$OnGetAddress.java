/*
 * Declares the callback that receives a long value, a lat value and a city text once a position is
 * available.
 */
package com.caltevel.www.home;

interface OnGetAddress {

	public void onAddressReady(String jingduString, String weiduString, String addressString);

}
