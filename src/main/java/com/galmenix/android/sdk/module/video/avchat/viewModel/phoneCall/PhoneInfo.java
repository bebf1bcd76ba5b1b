/*
 * Holds the phone-call payload that is exchanged as notification JSON, with helpers to recognise
 * that payload and match it to an order.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel.phoneCall;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.Serializable;

public class PhoneInfo implements Serializable {

    public boolean isAccept = false;
    public String orderId;
    public String phone;
    String command = COMMAND_STR;
    private static final String COMMAND_STR = "phone";

    public boolean isPhoneAlert() {
        return TextUtils.equals(COMMAND_STR, command);
    }

    public boolean sameOrder(String id) {
        return TextUtils.equals(orderId, id);
    }

    /**
     * Returns null for a null or empty string, or when Gson fails to parse it, after logging the
     * error, so callers must null-check the result.
     */
    public static PhoneInfo create(String json) {
        PhoneInfo info = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                info = new Gson().fromJson(json, PhoneInfo.class);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return info;
    }
}
