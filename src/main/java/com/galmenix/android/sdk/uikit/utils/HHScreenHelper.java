package com.galmenix.android.sdk.uikit.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen helper.
 */
public class HHScreenHelper {

    /** Whether the screen is a pad's (large or bigger). */
    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
