package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's response base (share/pay service, not available here). The error
 * codes are the ones the app's pay screen names: 0 success, -1 general error, -2 cancelled by the
 * user, -3 send failed, -4 authorisation denied, -5 unsupported.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;

    public abstract int getType();
}
