package com.galmenix.android.sdk.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the SDK's screens show them.
 */
public class HHDateUtils {

    /** "yyyy-MM-dd HH:mm" of a time in milliseconds. */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** "yyyy-MM-dd". */
    public static String formatDay(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    public static String formatDay(long time) {
        return formatDay(new Date(time));
    }
}
