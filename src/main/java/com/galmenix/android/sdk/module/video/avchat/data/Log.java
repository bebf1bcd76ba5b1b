package com.galmenix.android.sdk.module.video.avchat.data;

import android.content.Context;

import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.core.open.HHNetFetch;

/**
 * The call's log on the SDK server: events and errors of an order.
 */
public class Log {

    public static void sendLog(Context context, String orderId, String event) {
        HHNetFetch.request(context, new CallConfig("/call/log", Maps.of("orderId", orderId, "event", event)),
                response -> {
                }, error -> {
                });
    }

    /** Errors of the call and the codes the host hears of them. */
    public static class LogStatus {
        /** Placing the call threw. */
        public static final String CALL_EXCEPTION = "call_exception";
        /** Answering the call threw. */
        public static final String ACCEPT_EXCEPTION = "accept_exception";

        public static int getErrorCode(String error) {
            return ACCEPT_EXCEPTION.equals(error) ? -3 : -2;
        }
    }
}
