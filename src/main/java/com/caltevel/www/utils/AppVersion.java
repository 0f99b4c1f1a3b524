/*
 * Reads the installed package's versionName through the application context, falling back to
 * DEFAULT_VERSION.
 */
package com.caltevel.www.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.drabeno.basic.DrabenoApplication;

/**
 * The running app's version, as recorded under the "version" preference to detect upgrades.
 */
public class AppVersion {

	/** Value of the "version" preference before any version was recorded. */
	public static final String DEFAULT_VERSION = "0";

	/**
	 * The versionName of the installed package; DEFAULT_VERSION when it cannot be read.
	 */
	public String getVersionName() {
		try {
			Context context = DrabenoApplication.getContext();
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A package with no versionName gives null here, which also falls back to
			// DEFAULT_VERSION, so callers never receive null.
			if (info != null && info.versionName != null) {
				return info.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DEFAULT_VERSION;
	}
}
