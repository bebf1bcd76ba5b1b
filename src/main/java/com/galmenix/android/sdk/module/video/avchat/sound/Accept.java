/*
 * Answers an incoming call. It registers the caller's listener, shows a progress dialog, runs
 * InitLoader, and on success accepts the call data held by ObserveIncoming. If that data is not
 * there yet, it waits for the AvChatObserver callback, while a delayed task reports failure -6
 * after five seconds. A failed load reports -5 instead. doForAccept is the only path that accepts:
 * it dismisses progress, cancels the timeout and clears the observer.
 */
package com.galmenix.android.sdk.module.video.avchat.sound;

import android.content.Context;
import android.util.Log;

import com.galmenix.android.sdk.listener.HHCallListener;
import com.galmenix.android.sdk.module.common.CommonHandler;
import com.galmenix.android.sdk.module.init.InitLoader;
import com.galmenix.android.sdk.module.video.avchat.AvChatNotification;
import com.galmenix.android.sdk.module.video.avchat.HHAvChatReceiver;
import com.galmenix.android.sdk.module.video.avchat.ObserveIncoming;
import com.galmenix.android.sdk.uikit.widget.dialog.HHTipDialog;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.orhanobut.logger.Logger;

public class Accept {
    /**
     * Milliseconds to wait after a successful login for call data before doError runs.
     */
    private static final long CONNECT_TIME = 5 * 1000;
    private static final String TAG = "HHSDK";

    private Context mContext;
    /**
     * Set only in the loader's success callback, so a notification that arrives before login does
     * nothing.
     */
    private boolean isLogin;
    private HHTipDialog mHud;

    private Accept(Context context) {
        this.mContext = context;
    }

    public static void accept(Context context, HHCallListener listener) {
        new Accept(context).doAccept(listener);
    }

    private void doAccept(HHCallListener listener) {
        AvChatNotification.addListener(listener);
        // Registered before loading so a call that arrives while waiting is picked up. It replaces
        // any earlier observer, since AvChatObserver keeps just one.
        AvChatObserver.getInstance().addObserver(() -> {
            if (isLogin) {
                doForAccept();
            }
        });
        // 显示一个进度
        showProgress();
        // 进行登陆->连接IM服务器获取通话数据->接听
        InitLoader loader = new InitLoader(mContext, (success, error) -> {
            if (success) {
                isLogin = true;
                if (!doForAccept()) {
                    // For example, if login finishes at t with no data and the observer fires at
                    // t+2s, doForAccept removes this task. With no notification, doError runs at
                    // t+5s.
                    CommonHandler.getHandler(mContext).postDelayed(mErrorTask, CONNECT_TIME);
                }
            } else {
                Log.e(TAG, error);
                dismissProgress();
                AvChatNotification.onFail(-5);
            }
        });
        loader.load();
    }

    /**
     * One Runnable instance is kept so removeCallbacks in doForAccept matches the one that was
     * posted.
     */
    private Runnable mErrorTask = this::doError;

    private void doError() {
        dismissProgress();
        AvChatObserver.getInstance().clear();
        AvChatNotification.onFail(-6);
    }

    /**
     * Returns false with no side effects while no call data is available.
     */
    private boolean doForAccept() {
        AVChatData data = ObserveIncoming.getInstance(mContext).getAvData();
        if (null == data) {
            return false;
        }
        dismissProgress();
        // Needed on the observer path, where the timeout was already posted after login.
        CommonHandler.getHandler(mContext).removeCallbacks(mErrorTask);
        // Drops the observer so a later incoming call is not answered automatically.
        AvChatObserver.getInstance().clear();
        // 接听
        HHAvChatReceiver.autoAccept(mContext, data);
        // 清掉
        ObserveIncoming.getInstance(mContext).release();
        return true;
    }

    private void showProgress() {
        try {
            // dismissProgress nulls mHud, so each later show builds a new dialog.
            if (null == mHud) {
                createHud();
            }
            if (mHud.isShowing()) {
                return;
            }
            mHud.show();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }


    private void createHud() {
        HHTipDialog.Builder builder = new HHTipDialog.Builder(mContext);
        mHud = builder.setIconType(1).create();
        // The user can close the dialog, but the login and timeout keep running.
        mHud.setCancelable(true);
    }

    private void dismissProgress() {
        try {
            if (null != mHud) {
                mHud.dismiss();
                mHud = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
