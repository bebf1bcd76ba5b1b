// Stand-in for the NetEase NIM SDK (com.netease.nimlib), which can't be had here: the client's
// status and its notification switch. There is no NIM server; see auth.AuthService.
package com.netease.nimlib.sdk;

public class NIMClient {

    static StatusCode status = StatusCode.UNLOGIN;
    static boolean notification;

    public static StatusCode getStatus() {
        return status;
    }

    public static void toggleNotification(boolean on) {
        notification = on;
    }

    /** Whether incoming messages notify (read by the host's start and tests). */
    public static boolean isNotificationOn() {
        return notification;
    }
}
