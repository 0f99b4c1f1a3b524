/*
 * Turns a past time into a short Chinese relative label, such as "3天前" for three days ago, and
 * returns null for a null date.
 */
package com.drabeno.util;

import java.util.Date;

public class DateUtil {
	
	public static String toRelativeTime(long date) {
		return toRelativeTime(new Date(date));
	}
	
	public static String toRelativeTime(Date date) {
		String str = null;
		if (date != null) {
			// Whole seconds elapsed. For example, 7200 is above 3600 but below one day, so it
			// becomes "2小时前". Months count as 30 days and years as 365.
			long deltaDate = (System.currentTimeMillis() - date.getTime()) / 1000;
			if (deltaDate > 365 * 24 * 60 * 60) {
				str = (int) (deltaDate / (365 * 24 * 60 * 60)) + "年前";
			} else if (deltaDate > 30 * 24 * 60 * 60) {
				str = (int) (deltaDate / (30 * 24 * 60 * 60)) + "月前";
			} else if (deltaDate > 24 * 60 * 60) {
				str = (int) (deltaDate / (24 * 60 * 60)) + "天前";
			} else if (deltaDate > 60 * 60) {
				str = (int) (deltaDate / (60 * 60)) + "小时前";
			} else if (deltaDate > 60) {
				str = (int) (deltaDate / (60)) + "分钟前";
			} else if (deltaDate > 1) {
				str = deltaDate + "秒前";
			} else {
				// A gap of one second or less, including a future time with a negative gap, gives
				// "1秒前".
				str = "1秒前";
			}
		}

		return str;
	}


}
