/*
 * Opens delivery-platform drug pages in the SDK browser: a given purchase page, or the order list
 * built from the cached user token.
 */
package com.galmenix.android.sdk.module.drug.ele;

import android.content.Context;

import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.medical.OrderUrls;

/**
 * Buying drugs through the delivery platform's pages.
 */
public class Ele {

    public static void buy(Context context, String url) {
        SDKRoute.browser(context, url);
    }

    public static void h5OrderList(Context context) {
        SDKRoute.browser(context, OrderUrls.getOrderList(Caches.getUserToken(context)));
    }
}
