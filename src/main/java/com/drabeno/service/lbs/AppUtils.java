/*
 * Looks through the running-process list for the process named after the package and reports
 * whether its importance is foreground.
 */
package com.drabeno.service.lbs;

import android.app.ActivityManager;
import android.content.Context;

import com.drabeno.basic.DrabenoApplication;

import java.util.List;

/**
 * Facts about the app's own process.
 */
public class AppUtils {

	/** Whether one of the app's screens is what the user sees now. */
	public static boolean isAppForeground() {
		Context context = DrabenoApplication.getContext();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process named exactly after the package is examined; the first match
			// decides.
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// No matching process gives false, just as a missing manager or process list does.
		return false;
	}
}
