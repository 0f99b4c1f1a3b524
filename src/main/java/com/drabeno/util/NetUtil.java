/*
 * Says whether the device has a connected active network, returning false when the app context or
 * the connectivity service is not available.
 */
package com.drabeno.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabeno.basic.DrabenoApplication;

/**
 * Network state of the device.
 */
public class NetUtil {

	/**
	 * True when an active network is connected.
	 */
	public static boolean isNetworkAvailable() {
		Context context = DrabenoApplication.getContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
