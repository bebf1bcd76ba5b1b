package com.galmenix.android.sdk.module.video.avchat.data;

import android.content.Context;

import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;

/**
 * Reports the user's network quality in a call to the SDK server, each time it changes.
 */
public class NetQualityReport {

    private final Context mContext;
    private int mLast = -1;

    public NetQualityReport(Context context) {
        mContext = context;
    }

    public void report(String orderId, int quality, AVChatNetworkStats stats) {
        if (quality == mLast) return;
        mLast = quality;
        HHNetFetch.request(mContext, new CallConfig("/call/quality", Maps.of("orderId", orderId, "quality", quality)),
                response -> {
                }, error -> {
                });
    }
}
