package com.galmenix.android.sdk.module.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's shared handler of the main thread.
 */
public class CommonHandler {

    private static Handler sHandler;

    public static synchronized Handler getHandler(Context context) {
        if (sHandler == null) sHandler = new Handler(Looper.getMainLooper());
        return sHandler;
    }
}
