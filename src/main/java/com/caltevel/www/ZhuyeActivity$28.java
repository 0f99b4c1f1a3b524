/*
 * Once a location arrives, requests the first page of up to 50 government notices for that
 * longitude and latitude. The page goes to a handler that counts new notices, and the address text
 * is not sent.
 */
package com.caltevel.www;

import com.drabeno.service.managers.SystemManager;
import com.loopj.android.http.RequestParams;

class ZhuyeActivity$28
implements ZhuyeActivity$OnGetAddress {
	@Override
	public void onLocated(String longitude, String latitude, String address) {
		RequestParams params = new RequestParams();
		params.put("page", 1);
		params.put("pageSize", 50);
		params.put("long", longitude);
		params.put("lat", latitude);
		SystemManager.getInstance().getGovNoticelist(params, new ZhuyeActivity$28$1(this));
	}
	ZhuyeActivity$28(final ZhuyeActivity activity) {
		this.activity = activity;
	}
	final ZhuyeActivity activity;
}
