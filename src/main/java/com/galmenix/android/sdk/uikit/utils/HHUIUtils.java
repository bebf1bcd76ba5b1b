/*
 * Hides the soft keyboard for the window that holds the given view.
 */
package com.galmenix.android.sdk.uikit.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small view helpers.
 */
public class HHUIUtils {

    public static void closeSoftKeyboard(View view) {
        // A null view, or a missing input service, makes the call a no-op.
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
