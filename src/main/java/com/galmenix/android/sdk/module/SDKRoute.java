package com.galmenix.android.sdk.module;

import android.content.Context;
import android.content.Intent;

import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.module.browser.HHBrowserAct;
import com.galmenix.android.sdk.module.home.HomeAct;
import com.galmenix.android.sdk.module.medical.OrderUrls;
import com.galmenix.android.sdk.module.member.MemberInfoAct;

/**
 * Where the SDK's screens lead: its browser, the member form, the message home, the user centre.
 */
public class SDKRoute {

    public static void browser(Context context, String url) {
        browser(context, "", url, false);
    }

    public static void browser(Context context, String url, boolean isIgnore) {
        browser(context, "", url, isIgnore);
    }

    /** @param isIgnore keep the given title rather than the page's own */
    public static void browser(Context context, String title, String url, boolean isIgnore) {
        Intent intent = new Intent(context, HHBrowserAct.class);
        intent.putExtra(HHBrowserAct.EXTRA_TITLE, title);
        intent.putExtra(HHBrowserAct.EXTRA_URL, url);
        intent.putExtra(HHBrowserAct.EXTRA_IGNORE_TITLE, isIgnore);
        start(context, intent);
    }

    /** Back to the message home, closing the screens above it. */
    public static void backMessage(Context context) {
        Intent intent = new Intent(context, HomeAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /** The form that adds a family member. */
    public static void addMember(Context context) {
        start(context, new Intent(context, MemberInfoAct.class));
    }

    /** The user centre (the account page). */
    public static void setting(Context context) {
        browser(context, OrderUrls.getAccount(Caches.getUserToken(context)));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
