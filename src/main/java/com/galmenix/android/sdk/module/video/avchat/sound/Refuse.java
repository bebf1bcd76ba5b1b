/*
 * Rejects a call from a push payload. The payload is parsed into a PushMessage, InitLoader is run,
 * and then control command 9 is sent on the message's channel before success is reported. An empty
 * or unparsable payload, or a failed load, goes to onError. The callback may be null.
 */
package com.galmenix.android.sdk.module.video.avchat.sound;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.module.init.InitLoader;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.orhanobut.logger.Logger;

public class Refuse {

    private Context mContext;
    private PushMessage mPushMessage;
    private OnCallback mCallback;

    private Refuse(Context context) {
        this.mContext = context;
    }

    public static void refuse(Context context, String pushData, OnCallback callback) {
        new Refuse(context).doRefuse(pushData, callback);
    }

    private void doRefuse(String pushData, OnCallback callback) {
        mCallback = callback;
        // Validated before loading, so a bad payload never starts InitLoader.
        if (!checkPushData(pushData)) {
            onNotifyError("数据格式有误");
            return;
        }
        InitLoader loader = new InitLoader(mContext, (success, error) -> {
            if (success && null != mPushMessage) {
                // The send passes a null callback, so onSuccess fires whether or not the command
                // is delivered.
                AVChatManager.getInstance().sendControlCommand(mPushMessage.channelId, (byte) 9, null);
                if (null != mCallback) {
                    mCallback.onSuccess();
                }
            } else {
                onNotifyError(error);
            }
        });
        loader.load();
    }

    /**
     * Errors are dropped silently when no callback was given.
     */
    private void onNotifyError(String error) {
        if (null != mCallback) {
            mCallback.onError(error);
        }
    }

    /**
     * Also stores the parsed message in mPushMessage, which the loader callback later reads.
     */
    private boolean checkPushData(String pushData) {
        if (TextUtils.isEmpty(pushData)) {
            return false;
        }
        mPushMessage = PushMessage.create(pushData);
        if (null == mPushMessage) {
            // The raw payload is logged to help trace a parse failure.
            Logger.e("json ------>" + pushData);
            return false;
        }
        return true;
    }

    public interface OnCallback {
        void onError(String error);

        void onSuccess();
    }
}
