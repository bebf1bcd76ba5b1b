/*
 * Stores the user token in HHSharedPreferences under one key and reads the uuid and profile from
 * UserCache. A login counts only when both a token and a uuid are non-empty.
 */
package com.galmenix.android.sdk.base.user;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.module.common.cache.HHSharedPreferences;
import com.galmenix.android.sdk.module.user.UserCache;

/**
 * The login the SDK holds: the host's user token and the user the server gave for it.
 */
public class Caches {

    private static final String KEY_TOKEN = "HH_USER_TOKEN";

    public static String getUUID(Context context) {
        return UserCache.getUuid(context);
    }

    public static String getUserToken(Context context) {
        // Each read and write first passes the context to HHSharedPreferences.check.
        HHSharedPreferences.check(context);
        return HHSharedPreferences.getValue(KEY_TOKEN);
    }

    public static void setUserToken(Context context, String token) {
        HHSharedPreferences.check(context);
        // A null token removes the key rather than storing null, which is how HHDoctor.logOut
        // clears the login. An empty token is stored, but checkLogin still treats it as logged
        // out.
        if (token == null) HHSharedPreferences.removeKey(KEY_TOKEN);
        else HHSharedPreferences.putString(KEY_TOKEN, token);
    }

    public static boolean checkLogin(Context context) {
        return !TextUtils.isEmpty(getUserToken(context)) && !TextUtils.isEmpty(getUUID(context));
    }

    public static UserExtension getUserInfo(Context context) {
        return UserCache.getUser(context);
    }
}
