/*
 * Holds shared date patterns with Chinese unit characters, and builds an id of a 14-digit
 * yyyyMMddHHmmss timestamp followed by 20 random digits. The private constructor keeps the class
 * from being instantiated.
 */
package com.drabeno.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class DateUtils {
	/**
	 * The single-letter M, d and H give no leading zero, unlike the padded pattern used for the
	 * id.
	 */
	static DateFormat dateFormat = new SimpleDateFormat("yy年M月d号");
	static DateFormat monthDayHourFormat = new SimpleDateFormat("M月d号H点");
	static DateFormat dayHourMinuteFormat = new SimpleDateFormat("d号H点m分");
	static DateFormat hourMinuteSecondFormat = new SimpleDateFormat("H点m分s秒");
	static DateFormat yesterdayFormat = new SimpleDateFormat("昨天H点m分");
	static DateFormat dayBeforeYesterdayFormat = new SimpleDateFormat("前天H点m分");
	static DateFormat tomorrowFormat = new SimpleDateFormat("明天H点m分");
	static DateFormat dayAfterTomorrowFormat = new SimpleDateFormat("后天H点m分");

	private DateUtils() {
	}

	/**
	 * Each of the 10 random values adds exactly two digits, e.g. 7 then 42 append 0742.
	 */
	public static String generateTimestampId() {
		Date cuurentDate = new Date();
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStamp = df.format(cuurentDate);
		String randomDigist = "";
		// A default-seeded generator gives calls in the same millisecond different sequences.
		Random r = new Random();
		for (int i = 0; i < 10; i++) {
			randomDigist += String.format("%02d", r.nextInt(100));
		}
		return timeStamp + randomDigist;
	}

}
