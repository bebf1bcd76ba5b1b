// Stand-in for the NetEase NIM SDK (com.netease.nimlib), whose message server can't be had here:
// custom notifications the app sends are kept in order (a test or the start reads them with
// sent(); the doctor's side would receive them), and received() delivers one from the other side
// to the app's observers on the main thread.
package com.netease.nimlib.sdk.msg;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.List;

public class MsgService {

    private static final List<CustomNotification> SENT = new ArrayList<>();

    public void sendCustomNotification(CustomNotification notification) {
        synchronized (SENT) {
            SENT.add(notification);
        }
    }

    /** What the app has sent, oldest first. */
    public static List<CustomNotification> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    /** The other side (a doctor's account) sends this content to the logged-in user. */
    public static void received(String fromAccount, String content) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(fromAccount);
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setContent(content);
        new Handler(Looper.getMainLooper()).post(() -> NIMSDK.getMsgServiceObserve().notify(notification));
    }
}
