/*
 * Sends a network request described by an SDK config through the Volley queue obtained for the
 * given context, with success and error callbacks.
 */
package com.galmenix.android.sdk.core.open;

import android.content.Context;

import com.galmenix.android.sdk.core.net.HHRequest;
import com.galmenix.android.sdk.core.net.RequestQueues;
import com.android.volley.Response;

public class HHNetFetch {

    public static <T> void request(Context context, SDKNetConfig netConfig, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // A null config is dropped silently, so neither listener is called.
        if (netConfig == null) return;
        RequestQueues.getQueue(context).add(new HHRequest<>(netConfig, listener, errorListener));
    }
}
