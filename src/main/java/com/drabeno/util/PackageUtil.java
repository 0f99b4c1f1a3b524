/*
 * Checks whether a package is installed by looking it up in the package manager. Null or empty
 * input, and unknown names, give false.
 */
package com.drabeno.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Installed-package checks.
 */
public class PackageUtil {

	/**
	 * True when the package is installed on the device.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		if (context == null || packageName == null || packageName.equals("")) {
			return false;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
