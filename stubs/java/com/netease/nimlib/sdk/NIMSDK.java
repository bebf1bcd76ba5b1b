// Stand-in for the NetEase NIM SDK (com.netease.nimlib): entry to its services.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;

public class NIMSDK {

    private static final AuthService AUTH = new AuthService();

    public static AuthService getAuthService() {
        return AUTH;
    }
}
