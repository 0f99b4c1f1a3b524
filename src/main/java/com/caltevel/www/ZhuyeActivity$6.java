/*
 * On click, closes the push-binding dialog and reads the code parameter from the pushmac URL. If a
 * code is present, it sends the code with the device id and Wi-Fi MAC address to bindPushMac and
 * then opens the guide screen.
 */
package com.caltevel.www;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.drabeno.http.HttpUtil;
import com.drabeno.service.managers.UserManager;
import com.caltevel.www.utils.UrlTransform;
import com.caltevel.www.widget.YMDialog2;

import java.util.Map;

class ZhuyeActivity$6 implements View.OnClickListener {
	private final String url;
	@Override
	public void onClick(View v) {
		dialog.dismissDialog();
		// query part of the url after the "pushmac?" service address
		String queryString = url.substring(HttpUtil
				.buildServiceUrl("pushmac?").length());
		Map<String, Object> qs = UrlTransform.parseQueryString(queryString);
		// Without a code the dialog is still closed, but nothing is bound or opened.
		if (qs.containsKey("code")) {
			TelephonyManager tm = (TelephonyManager) this.activity
					.getBaseContext().getSystemService(
							Context.TELEPHONY_SERVICE);
			// getDeviceId requires the READ_PHONE_STATE permission, and its value is the first
			// argument to bindPushMac.
			String serviceCenter = tm.getDeviceId();
			WifiManager wm = (WifiManager) this.activity
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			// Missing connection info yields an empty MAC rather than null.
			String macAddr = wi != null ? wi.getMacAddress() : "";
			UserManager.getInstance().bindPushMac(serviceCenter,
					macAddr, qs.get("code").toString());
			this.activity.startActivity(new Intent(this.activity,
					GuideViewPagerActivity.class));
		}
	}
	private final YMDialog2 dialog;

	ZhuyeActivity$6(final ZhuyeActivity activity, final YMDialog2 dialog, final String url) {
		this.activity = activity;
		this.dialog = dialog;
		this.url = url;
	}
	final ZhuyeActivity activity;
}
