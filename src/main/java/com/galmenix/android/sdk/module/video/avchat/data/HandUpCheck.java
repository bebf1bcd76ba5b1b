package com.galmenix.android.sdk.module.video.avchat.data;

import android.content.Context;

import com.android.volley.Response;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.model.HHEmptyModel;

/**
 * Tells the SDK server how a call ended: cancelled or failed with its status, or talked through
 * (the call's duration; the answer may ask for an evaluation).
 */
public class HandUpCheck {

    public static void handUp(Context context, String orderId, String status,
                              Response.Listener<HHEmptyModel> listener, Response.ErrorListener errorListener) {
        HHNetFetch.request(context, new CallConfig("/call/hangUp", Maps.of("orderId", orderId, "status", status)),
                listener, errorListener);
    }

    public static void interrupt(Context context, String orderId, long chatTime,
                                 Response.Listener<Result> listener, Response.ErrorListener errorListener) {
        HHNetFetch.request(context, new CallConfig("/call/interrupt", Maps.of("orderId", orderId, "chatTime", chatTime),
                Result.class), (Result result) -> listener.onResponse(result == null ? new Result() : result), errorListener);
    }

    /** The server's answer to a finished call. */
    public static class Result {
        /** The evaluation to ask, or null. */
        public Question question;
    }
}
