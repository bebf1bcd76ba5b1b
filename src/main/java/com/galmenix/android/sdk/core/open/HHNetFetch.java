package com.galmenix.android.sdk.core.open;

import android.content.Context;

import com.galmenix.android.sdk.core.net.b;
import com.galmenix.android.sdk.core.net.f;
import com.galmenix.android.sdk.core.net.volley.Response;

public class HHNetFetch {

    public static <T> void request(Context context, SDKNetConfig netConfig, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // A null config drops the request without a word: neither listener is ever called.
        if (netConfig == null) return;
        f.a(context).add(new b<>(netConfig, listener, errorListener));
    }
}
