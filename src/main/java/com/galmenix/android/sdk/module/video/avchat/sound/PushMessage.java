package com.galmenix.android.sdk.module.video.avchat.sound;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

/**
 * The push that announces a doctor's call: the call's NIM channel (chat id).
 */
public class PushMessage {
    public long channelId;

    /** Null for empty or bad JSON. */
    public static PushMessage create(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, PushMessage.class);
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
    }
}
