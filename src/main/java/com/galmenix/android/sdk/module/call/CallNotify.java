/*
 * Cancels the unanswered-call notification by its fixed id, using the context that HHConfig.init
 * stored. Before init, or without a notification service, it does nothing.
 */
package com.galmenix.android.sdk.module.call;

import android.app.NotificationManager;
import android.content.Context;

import com.galmenix.android.sdk.config.HHConfig;

/**
 * The notification of a call the user has not answered.
 */
public class CallNotify {

    public static final int NOTIFY_ID = 0x4848;

    public static void clear() {
        Context context = HHConfig.getContext();
        if (context == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(NOTIFY_ID);
    }
}
