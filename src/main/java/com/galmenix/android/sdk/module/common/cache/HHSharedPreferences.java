/*
 * A process-wide SharedPreferences file for the SDK. check opens it once, and the other methods
 * use it directly, so check must run with a non-null context before any of them.
 */
package com.galmenix.android.sdk.module.common.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own key-value store; {@link #check} opens it before use.
 */
public class HHSharedPreferences {

    private static SharedPreferences sPreferences;

    public static void check(Context context) {
        if (sPreferences == null && context != null) {
            // Opened through the application context, so no Activity is kept alive. Later calls
            // return early once it is set.
            sPreferences = context.getApplicationContext().getSharedPreferences("hh_sdk", Context.MODE_PRIVATE);
        }
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background. A read right afterwards still sees the new value
        // in memory.
        sPreferences.edit().putString(key, value).apply();
    }

    public static String getValue(String key) {
        // Returns null when the key is absent.
        return sPreferences.getString(key, null);
    }

    public static void removeKey(String key) {
        sPreferences.edit().remove(key).apply();
    }
}
