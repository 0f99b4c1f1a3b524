/*
 * Broadcast receiver that stores an "isAutoRun" flag in the "autoRunSp" preferences when a package
 * is added or replaced, choosing the value from the API level and device manufacturer.
 */
package com.drabeno.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AppInstallReiceiver extends BroadcastReceiver
	{
		private SharedPreferences autoRunPrefs;
	    
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only acts when running inside the package "com.caltevel.www"; any other host package
			// ignores the broadcast.
			if(!context.getPackageName().equals("com.caltevel.www")){
				return;
			}
			
			// Mode 0 is private, so only this app can read the file.
			autoRunPrefs = context.getSharedPreferences("autoRunSp",0);
			if ("android.intent.action.PACKAGE_ADDED".equals(intent
					.getAction())) {
				// The flag is set false on API 21 or later or on any listed manufacturer, matched
				// ignoring case, and true only on older devices from other makers.
				String manufacturer = android.os.Build.MANUFACTURER;
				// Android 5.0 is API level 21
				if(android.os.Build.VERSION.SDK_INT>=21||
						manufacturer.equalsIgnoreCase("Xiaomi")||
						manufacturer.equalsIgnoreCase("HUAWEI")||
						manufacturer.equalsIgnoreCase("OPPO")||
						manufacturer.equalsIgnoreCase("VIVO")||
						manufacturer.equalsIgnoreCase("Meizu")) {
					// commit writes synchronously and returns once the value is stored.
					autoRunPrefs.edit().putBoolean("isAutoRun",false).commit();
				} else {
					autoRunPrefs.edit().putBoolean("isAutoRun",true).commit();
				}
				// Runs after the branch, so on PACKAGE_ADDED the stored flag always ends false.
				autoRunPrefs.edit().putBoolean("isAutoRun",false).commit();
			} else if ("android.intent.action.PACKAGE_REPLACED".equals(intent
					.getAction())) {
				String manufacturer = android.os.Build.MANUFACTURER;
				// Same test as for added packages, but here the branch result remains the final
				// value.
				if(android.os.Build.VERSION.SDK_INT>=21||
						manufacturer.equalsIgnoreCase("Xiaomi")||
						manufacturer.equalsIgnoreCase("HUAWEI")||
						manufacturer.equalsIgnoreCase("OPPO")||
						manufacturer.equalsIgnoreCase("VIVO")||
						manufacturer.equalsIgnoreCase("Meizu")) {
					autoRunPrefs.edit().putBoolean("isAutoRun",false).commit();
				} else {
					autoRunPrefs.edit().putBoolean("isAutoRun",true).commit();
				}
			}
			
		}
}
