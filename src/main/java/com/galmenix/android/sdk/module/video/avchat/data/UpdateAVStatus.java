/*
 * Reports to the server that the user accepted the call for an order; the answer body is not read,
 * and the caller's listeners get the success or the network error.
 */
package com.galmenix.android.sdk.module.video.avchat.data;

import android.content.Context;

import com.android.volley.Response;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.model.HHEmptyModel;

/**
 * Tells the SDK server the user answered the doctor's call.
 */
public class UpdateAVStatus {

    public static void accept(Context context, String orderId,
                              Response.Listener<HHEmptyModel> listener, Response.ErrorListener errorListener) {
        HHNetFetch.request(context, new CallConfig("/call/accept", Maps.of("orderId", orderId)), listener, errorListener);
    }
}
