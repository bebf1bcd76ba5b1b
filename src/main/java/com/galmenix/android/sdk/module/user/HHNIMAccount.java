/*
 * Singleton wrapper around NIM authentication. login reads the cached HHUser, uses its uuid as the
 * account and its videoToken as the token, and starts an asynchronous NIM login. On success it
 * turns on NIM notifications and stores the account and token in HHSharedPreferences; getCacheInfo
 * and getAccount read them back, and loginOut clears them. Results go to the listener from the
 * most recent login call, held in one field, so a later login replaces the listener of an earlier
 * one still in flight.
 */
package com.galmenix.android.sdk.module.user;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.module.common.cache.HHSharedPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.orhanobut.logger.Logger;

public class HHNIMAccount {

    private static final String NIM_ACCOUNT = "NIM_ACCOUNT";
    private static final String NIM_TOKEN = "NIM_TOKEN";

    private static HHNIMAccount instance;

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized HHNIMAccount getInstance() {
        if(instance == null) {
            instance = new HHNIMAccount();
        }
        return instance;
    }

    /**
     * from user cache login
     */
    public void login(Context context, OnNimLogin listener) {
        // Stored before the checks so that error() for missing parameters still reaches this
        // listener.
        this.mNimLoginListener = listener;
        HHSharedPreferences.check(context);
        HHUser user = UserCache.getUser(context);
        // A missing user or an empty token fails at once, and NIM is never contacted.
        if (user == null || TextUtils.isEmpty(user.videoToken)) {
            error("缺少登录参数");
            return;
        }
        doLogin(new LoginInfo(String.valueOf(user.uuid), user.videoToken));
    }

    private void doLogin(LoginInfo info) {
        // 登录
        NIMSDK.getAuthService().login(info).setCallback(new RequestCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo param) {
                onLogin(param);
            }

            // Not a RequestCallback method; onSuccess forwards to it, and it hands off to
            // loginSuccess.
            public void onLogin(LoginInfo param) {
                loginSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                error(getTips(code));
            }

            @Override
            public void onException(Throwable exception) {
                error("呼叫出错");
            }
        });
    }

    /**
     * Maps NIM failure codes to messages: 415 gives the network-unavailable text, 408 the timeout
     * text, and any other code is appended to the generic text, e.g. 302 gives "呼叫异常-->错误码:302".
     */
    private String getTips(int code) {
        String tips;
        switch (code) {
            case 415:
                tips = "当前网络不可用";
                break;
            case 408:
                tips = "呼叫超时";
                break;
            default:
                tips = "呼叫异常-->错误码:" + code;
        }
        return tips;
    }

    private void loginCallback() {
        if (mNimLoginListener != null) {
            mNimLoginListener.onResult(true, "");
        }
    }
    private void error(String content) {
        if (mNimLoginListener != null) {
            mNimLoginListener.onResult(false, content);
        }
    }

    /**
     * The finally block means the listener is told of success even if notification setup or
     * caching throws; such exceptions are only logged.
     */
    private void loginSuccess(LoginInfo param) {
        try {
            //初始化消息通知配置
            initNotificationConfig();
            //更新登陆信息
            addCacheInfo(param);
            Logger.e("NIM login success");
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            loginCallback();
        }
    }

    private void addCacheInfo(LoginInfo param) {
        try {
            // A null LoginInfo leaves the previously cached account and token unchanged.
            if (param != null) {
                HHSharedPreferences.putString(NIM_ACCOUNT, param.getAccount());
                HHSharedPreferences.putString(NIM_TOKEN, param.getToken());
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Returns null when either stored value is empty or reading throws, so callers must handle
     * null.
     */
    public LoginInfo getCacheInfo(Context context) {
        try {
            HHSharedPreferences.check(context);
            String account = HHSharedPreferences.getValue(NIM_ACCOUNT);
            String mToken = HHSharedPreferences.getValue(NIM_TOKEN);
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(mToken)) {
                return null;
            }
            return new LoginInfo(account, mToken);
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
    }
    /**
     * Logs out of NIM first, then removes both cached keys so getCacheInfo returns null
     * afterwards.
     */
    public void loginOut(Context context) {
        NIMSDK.getAuthService().logout();
        HHSharedPreferences.check(context);
        HHSharedPreferences.removeKey(NIM_ACCOUNT);
        HHSharedPreferences.removeKey(NIM_TOKEN);
    }

    private void initNotificationConfig() {
        //打开通知开关
        NIMClient.toggleNotification(true);
    }

    private OnNimLogin mNimLoginListener;

    /**
     * Falls back to an empty string when nothing usable is cached.
     */
    public String getAccount(Context context) {
        LoginInfo info = getCacheInfo(context);
        if(info != null)
            return info.getAccount();
        return "";
    }
    /**
     * Used by InitLoader to decide whether a NIM login is needed.
     */
    public static boolean isUnLogin() {
        return NIMClient.getStatus().shouldReLogin();
    }

    public interface OnNimLogin {
        void onResult(boolean result, String msg);
    }
}
