/*
 * Turns a failed Volley request into the text the SDK shows. Timeout, no-connection and parse
 * failures each map to a string resource, and the rest fall back to the generic server string. The
 * one-argument form uses the context stored by HHConfig.init.
 */
package com.galmenix.android.sdk.base.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.HHConfig;

/**
 * The text shown for a failed SDK request: the server's message, or what went wrong on the way.
 */
public class HHNetErrorHelper {

    public static String getMessage(VolleyError error) {
        return getMessage(HHConfig.getContext(), error);
    }

    public static String getMessage(Context context, VolleyError error) {
        int res;
        if (error instanceof TimeoutError) {
            res = R.string.hh_net_error_timeout;
        } else if (error instanceof NoConnectionError) {
            res = R.string.hh_net_error_no_connection;
        } else if (error instanceof ParseError) {
            res = R.string.hh_net_error_parse;
        } else if (error != null && error.networkResponse == null && !TextUtils.isEmpty(error.getMessage())) {
            return error.getMessage();
        } else {
            res = R.string.hh_net_error_server;
        }
        // With no context, for example before init, the answer is the empty string.
        return context == null ? "" : context.getString(res);
    }
}
