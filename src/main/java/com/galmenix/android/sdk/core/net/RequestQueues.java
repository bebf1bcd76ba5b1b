/*
 * Creates the queue on the application context at the first call and returns it on each later one.
 * The method is synchronized, so concurrent first calls still share a single queue.
 */
package com.galmenix.android.sdk.core.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The SDK's one Volley queue.
 */
public class RequestQueues {

    private static RequestQueue sQueue;

    public static synchronized RequestQueue getQueue(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sQueue;
    }
}
