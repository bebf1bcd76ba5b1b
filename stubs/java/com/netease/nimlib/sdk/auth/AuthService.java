// Stand-in for the NetEase NIM SDK (com.netease.nimlib), a sign-in service that can't be had here:
// a login with an account and a token succeeds (a missing one fails with NIM's code 302, wrong
// account or token), the status turns LOGINED, and logout turns it UNLOGIN. The callback runs on the
// main thread, as NIM's does.
package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.StatusSetter;

public class AuthService {

    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        StatusSetter.set(StatusCode.LOGINING);
        return callback -> new Handler(Looper.getMainLooper()).post(() -> {
            if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                StatusSetter.set(StatusCode.UNLOGIN);
                if (callback != null) callback.onFailed(302);
                return;
            }
            StatusSetter.set(StatusCode.LOGINED);
            if (callback != null) callback.onSuccess(info);
        });
    }

    public void logout() {
        StatusSetter.set(StatusCode.UNLOGIN);
    }
}
