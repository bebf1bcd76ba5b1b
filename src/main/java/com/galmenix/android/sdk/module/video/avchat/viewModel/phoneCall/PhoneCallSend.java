/*
 * Sends peer-to-peer custom notifications through the NIM message service, each carrying a
 * PhoneInfo serialized as JSON, to tell one session about a phone call for an order. send marks
 * the call accepted and includes the number. cancel sends only the order id, so the payload keeps
 * isAccept false and, under Gson's default of dropping null fields, leaves out the phone.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel.phoneCall;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.orhanobut.logger.Logger;

public class PhoneCallSend {

    /**
     * The session id is used as the P2P target. The JSON also carries PhoneInfo's fixed command
     * field, which receivers can check with isPhoneAlert.
     */
    public static void send(String session, String phone, String orderId) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(session);
        notification.setSessionType(SessionTypeEnum.P2P);
        PhoneInfo info = new PhoneInfo();
        info.orderId = orderId;
        info.phone = phone;
        info.isAccept = true;
        String json = new Gson().toJson(info);
        notification.setContent(json);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    public static void cancel(String session, String orderId) {
        Logger.e("do cancel phone");
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(session);
        notification.setSessionType(SessionTypeEnum.P2P);
        PhoneInfo info = new PhoneInfo();
        info.orderId = orderId;
        String json = new Gson().toJson(info);
        notification.setContent(json);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }
}
