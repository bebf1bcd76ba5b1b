package com.galmenix.android.sdk.module.user;

import android.content.Context;

/**
 * What the call screen shows of the logged-in user.
 */
public class CurrentUser {

    /** The user's phone number, or null. */
    public static String getPhoneNum(Context context) {
        HHUser user = UserCache.getUser(context);
        return user == null ? null : user.phoneNum;
    }

    /** The watermark logo's address for the user's product, or null. */
    public static String getLogo(Context context) {
        HHUser user = UserCache.getUser(context);
        return user == null ? null : user.logo;
    }
}
