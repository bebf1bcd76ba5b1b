package com.selbetor.model.util;

import com.selbetor.ecgvideo.utils.StringUtils;

import java.text.SimpleDateFormat;

/** Shared date formats; like all SimpleDateFormats they must not be used by two threads at once. */
public class DateUtils {
    public static SimpleDateFormat sdf_H = StringUtils.sdf_H;
    public static SimpleDateFormat sdf_MM = StringUtils.sdf_MM;
    public static SimpleDateFormat sdf_yyyy = StringUtils.sdf_yyyy;
    public static SimpleDateFormat sdf_yyyyMMdd = StringUtils.sdf_yyyyMMdd;
    public static SimpleDateFormat sdf_yyyyMMddHHmmss = StringUtils.sdf_yyyyMMddHHmmss;
    public static SimpleDateFormat sdf_yyyy_MM_dd = StringUtils.sdf_yyyy_MM_dd;
    public static SimpleDateFormat sdf_yyyy_MM_dd_HHmm = StringUtils.sdf_yyyy_MM_dd_HHmm;
    public static SimpleDateFormat sdf_yyyy_MM_dd_HH_mm_ss = StringUtils.sdf_yyyy_MM_dd_HH_mm_ss;
    public static SimpleDateFormat sdf_yyyy_MM_dd_HH_mm_ss_S = StringUtils.sdf_yyyy_MM_dd_HH_mm_ss_S;
    public static SimpleDateFormat sdf_MM_dd_HH_mm_ss = StringUtils.sdf_MM_dd_HH_mm_ss;
    /** Log file names: no characters a file name can't hold. */
    public static SimpleDateFormat sdf_yyyy_MM_dd_HH_mm_ss_ = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    /** The minute an SMS request is signed in; the server accepts this minute and the one before. */
    public static SimpleDateFormat sdfsign = new SimpleDateFormat("yyyyMMddHHmm");

    /** Days in a month; month counts from 1. */
    public static int getDayOfMonth(int year, int month) {
        return StringUtils.getDayOfMonth(year, month - 1);
    }
}
