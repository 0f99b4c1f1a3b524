/*
 * Formats millisecond timestamps relative to the current day in the default time zone. dayDistance
 * classifies a moment as today, yesterday or other by stepping a copy of now back one calendar day
 * at a time, and both public methods choose a pattern from that. The context parameter is not
 * used.
 */
package com.tencent.qcloud.timchat.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示: how lists and chats show a moment (milliseconds since 1970).
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /** For lists: today "HH:mm", yesterday "昨天", this year "MM-dd", else "yyyy-MM-dd". */
    public static String getTimeStr(Context context, long timeStamp) {
        // A zero or negative stamp gives an empty string rather than a date in 1970.
        if (timeStamp <= 0) {
            return "";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeStamp);
        Calendar now = Calendar.getInstance();
        switch (dayDistance(then, now)) {
            case 0:
                return format("HH:mm", timeStamp);
            case 1:
                return "昨天";
            default:
                // Everything that is not today or yesterday lands here, including future moments.
                // The year is shown only when it differs from the current one.
                return then.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? format("MM-dd", timeStamp)
                        : format("yyyy-MM-dd", timeStamp);
        }
    }

    /** For chat rows: as getTimeStr, but always with the time of day. */
    public static String getChatTimeStr(Context context, long timeStamp) {
        if (timeStamp <= 0) {
            return "";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeStamp);
        Calendar now = Calendar.getInstance();
        switch (dayDistance(then, now)) {
            case 0:
                return format("HH:mm", timeStamp);
            case 1:
                // Yesterday keeps the time of day too, e.g. "昨天 08:30".
                return "昨天 " + format("HH:mm", timeStamp);
            default:
                return then.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? format("MM-dd HH:mm", timeStamp)
                        : format("yyyy-MM-dd HH:mm", timeStamp);
        }
    }

    /** Whole calendar days from then to now (0 the same day, 1 the day before); 2 for anything else. */
    private static int dayDistance(Calendar then, Calendar now) {
        // Cloned so that stepping back does not change the caller's now. Comparing year together
        // with day-of-year also works across a year boundary, e.g. the first day of a year steps
        // back to the last day of the previous year.
        Calendar day = (Calendar) now.clone();
        for (int d = 0; d < 2; d++) {
            if (day.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
                return d;
            }
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        return 2;
    }

    private static String format(String pattern, long timeStamp) {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeStamp));
    }
}
