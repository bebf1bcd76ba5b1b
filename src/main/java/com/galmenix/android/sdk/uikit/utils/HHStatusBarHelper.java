package com.galmenix.android.sdk.uikit.utils;

import android.app.Activity;
import android.view.View;

/**
 * The status bar of the SDK's light screens.
 */
public class HHStatusBarHelper {

    /** Dark status bar icons on a light bar. */
    public static void setStatusBarLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
