/*
 * Parses the device's API level once, when the class loads, into SDK_VERSION.
 */
package com.caltevel.www.zxing.camera;

import android.os.Build;

@SuppressWarnings("deprecation")
public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();

	static final int SDK_VERSION;

	static {
		int sdkVersion;
		try {
			sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException nfe) {
			// Just to be safe
			sdkVersion = 10000;
		}
		SDK_VERSION = sdkVersion;
	}

}
