/*
 * Formats a timestamp relative to the device's current day, using Chinese date patterns.
 */
package com.galmenix.android.sdk.module.card;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A card's time as chat lists show it: the clock today, "昨天" yesterday, the date before.
 */
public class TimeUtils {

    /** @param abbreviate days before today without their clock time */
    public static String getTimeShowString(long time, boolean abbreviate) {
        // Both calendars use the device's default time zone, so day boundaries are local ones.
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Date date = new Date(time);
        String clock = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        Calendar yesterday = (Calendar) now.clone();
        // Calendar.add rolls across the year boundary. On the first day of a year, yesterday falls
        // on the last day of the year before.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String day;
        // Today always gives the clock only, for example "14:30", whatever abbreviate says.
        if (sameDay(now, then)) {
            return clock;
        } else if (sameDay(yesterday, then)) {
            day = "昨天";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            day = new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
        } else {
            day = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(date);
        }
        // For example, yesterday at 14:30 gives "昨天 14:30", or just "昨天" when abbreviate is true.
        return abbreviate ? day : day + " " + clock;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Compares year and day-of-year together, so the same day of a different year does not
        // match.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
