// Stand-in for the NetEase NIM SDK (com.netease.nimlib): the client's login state.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINING, LOGINED, KICKOUT;

    /** Not logged in (or thrown out), so the app has to log in again. */
    public boolean shouldReLogin() {
        return this == UNLOGIN || this == KICKOUT;
    }
}
