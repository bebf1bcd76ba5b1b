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

    /** A duration in milliseconds as "mm:ss", or "H:mm:ss" from an hour on. */
    public static String formatTimeFromLong(long time) {
        long s = time / 1000;
        if (s >= 3600) return String.format(Locale.CHINA, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }
}
