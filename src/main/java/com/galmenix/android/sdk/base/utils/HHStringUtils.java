package com.galmenix.android.sdk.base.utils;

import android.text.Html;

/**
 * Text helpers of the SDK's screens.
 */
public class HHStringUtils {

    public static CharSequence formatHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }
}
