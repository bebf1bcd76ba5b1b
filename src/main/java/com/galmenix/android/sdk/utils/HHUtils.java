/*
 * Caches the screen size in pixels and the density once, in init.
 */
package com.galmenix.android.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size and density, read at init.
 */
public class HHUtils {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Until init runs, the density is 1 and both sizes are 0.
     */
    private static float sDensity = 1f;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        sDensity = metrics.density;
    }

    public static int dip2px(int dip) {
        // Rounds to the nearest pixel: at density 2.75, 10 dip gives 27.5 plus 0.5, so 28.
        return (int) (dip * sDensity + 0.5f);
    }
}
