/*
 * Converts dp and sp to pixels with the screen's metrics, dropping the fraction: at density 2.75,
 * 10 dp is 27.5 and becomes 27. sp also follows the user's font scale.
 */
package com.galmenix.android.sdk.uikit.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp and sp in pixels.
 */
public class HHDisplayHelper {

    public static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
