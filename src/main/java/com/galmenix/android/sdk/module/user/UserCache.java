/*
 * Keeps the logged-in user as one JSON string under KEY_USER in the SDK's preferences. saveUser
 * writes it, getUser and getUuid read it back, and clear removes it. Each method calls
 * HHSharedPreferences.check with the context before it touches the key.
 */
package com.galmenix.android.sdk.module.user;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.module.common.cache.HHSharedPreferences;
import com.google.gson.Gson;

/**
 * The logged-in user, kept in the SDK's preferences.
 */
public class UserCache {

    private static final String KEY_USER = "HH_USER";

    public static HHUser getUser(Context context) {
        HHSharedPreferences.check(context);
        String json = HHSharedPreferences.getValue(KEY_USER);
        // A null or empty value means no user is stored and gives null; otherwise the JSON is
        // parsed again on every call.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, HHUser.class);
    }

    public static String getUuid(Context context) {
        HHUser user = getUser(context);
        // The uuid is a long, so a user with uuid 1024 gives the string "1024".
        return user == null ? null : String.valueOf(user.uuid);
    }

    /** Users always come from the SDK server here; none is set in code. */
    public static boolean isStaticUser() {
        return false;
    }

    public static void saveUser(HHUser user, Context context) {
        HHSharedPreferences.check(context);
        HHSharedPreferences.putString(KEY_USER, new Gson().toJson(user));
    }

    public static void clear(Context context) {
        HHSharedPreferences.check(context);
        HHSharedPreferences.removeKey(KEY_USER);
    }
}
