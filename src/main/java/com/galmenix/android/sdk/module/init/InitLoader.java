/*
 * Drives SDK start-up by chaining an asynchronous user-info fetch into an optional NIM login and
 * reporting one combined outcome to the InitListener. load() passes dataListener to a lazily
 * created InitUserDC. That callback goes through onUserInfo, which either reports the failure
 * message or moves on to checkNimLogin. Each path ends in exactly one notifyResult call, carrying
 * the message from whichever step finished last.
 */
package com.galmenix.android.sdk.module.init;

import android.content.Context;

import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.module.user.HHNIMAccount;
import com.galmenix.android.sdk.module.user.InitUserDC;

/**
 * Runs init in two steps: fetch user info, then log in to NIM only if its status asks for a
 * re-login. If no uuid is cached, the load fails at once.
 */
public class InitLoader {
    private Context context;
    private InitUserDC userDC;
    private InitListener initListener;
    /**
     * Kept as a field so each request reuses the same callback into onUserInfo.
     */
    private HHDataControllerListener dataListener = (result, data) ->
            onUserInfo(result, data);

    public InitLoader(Context context, InitListener listener) {
        this.initListener = listener;
        this.context = context;
    }

    public void load() {
        requestUserInfo();
    }

    private void requestUserInfo() {
        getUserDC().getUserInfo(dataListener);
    }

    private void onUserInfo(boolean result, String msg) {
        if(result) {
            checkNimLogin();
        } else {
            notifyResult(false, msg);
        }
    }

    /**
     * With a null listener the outcome is silently dropped.
     */
    private void notifyResult(boolean result, String msg) {
        if(initListener != null) {
            initListener.onResult(result, msg);
        }
    }

    private void checkNimLogin() {
        // Logs in only when NIM reports that a re-login is needed; otherwise init succeeds with an
        // empty message.
        if(HHNIMAccount.isUnLogin()) {
            HHNIMAccount.getInstance().login(context, (result, data)
                    -> notifyResult(result, data));
        } else {
            notifyResult(true, "");
        }
    }

    /**
     * Created on first use and reused by later load() calls with the same context.
     */
    private InitUserDC getUserDC() {
        if(userDC == null)
            userDC = new InitUserDC(context);
        return userDC;
    }

    public interface InitListener {
        void onResult(boolean result, String msg);
    }
}
