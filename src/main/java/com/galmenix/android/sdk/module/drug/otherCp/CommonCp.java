package com.galmenix.android.sdk.module.drug.otherCp;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.medical.OrderUrls;

/**
 * Buying drugs from another pharmacy: its cart page, or the order's page without one.
 */
public class CommonCp {

    public static void buy(Context context, String drugOrderId, String cartUrl, boolean isIgnore) {
        String url = !TextUtils.isEmpty(cartUrl) ? cartUrl : OrderUrls.getOrderDetail(drugOrderId, Caches.getUserToken(context));
        SDKRoute.browser(context, url, isIgnore);
    }
}
