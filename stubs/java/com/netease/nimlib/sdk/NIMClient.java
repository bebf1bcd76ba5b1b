// Stand-in for the NetEase NIM SDK (com.netease.nimlib), which can't be had here: the client's
// status, its notification switch and its services. There is no NIM server; see auth.AuthService.
package com.netease.nimlib.sdk;

public class NIMClient {

    static StatusCode status = StatusCode.UNLOGIN;
    static boolean notification;

    /** The NIM service of this class (the message service is the one used here). */
    public static <T> T getService(Class<T> service) {
        try {
            return service.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(service.getName(), e);
        }
    }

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
