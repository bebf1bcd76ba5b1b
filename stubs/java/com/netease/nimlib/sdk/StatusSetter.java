// Stand-in for the NetEase NIM SDK (com.netease.nimlib): how the stand-in's services change the
// client status that NIMClient reports.
package com.netease.nimlib.sdk;

public final class StatusSetter {

    public static void set(StatusCode code) {
        NIMClient.status = code;
    }
}
