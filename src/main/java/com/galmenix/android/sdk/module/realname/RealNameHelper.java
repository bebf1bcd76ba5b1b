package com.galmenix.android.sdk.module.realname;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.drug.rx.RealName;

/**
 * Real names of the SDK's users and members.
 */
public class RealNameHelper {

    /** The real name the SDK holds for a user (null for none). */
    public static RealName parseHHSdkUser(HHUserPro user) {
        if (user == null) return null;
        RealName realName = new RealName();
        realName.name = user.name;
        realName.memberUserToken = user.userToken;
        return realName;
    }

    /** Whether the entered name is the user's (a user without a name matches any). */
    public static boolean userInfoMatch(RealName user, RealName entered) {
        if (user == null || TextUtils.isEmpty(user.name)) return true;
        return entered != null && TextUtils.equals(user.name.trim(), entered.name == null ? null : entered.name.trim());
    }

    /** The relation's name as shown. */
    public static String getRelation(Context context, String relationName, String pid) {
        return relationName;
    }
}
