// Stand-in for the NetEase NIM SDK (com.netease.nimlib): entry to its services.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

public class NIMSDK {

    private static final AuthService AUTH = new AuthService();
    private static final MsgServiceObserve MSG_OBSERVE = new MsgServiceObserve();

    public static AuthService getAuthService() {
        return AUTH;
    }

    public static MsgServiceObserve getMsgServiceObserve() {
        return MSG_OBSERVE;
    }
}
