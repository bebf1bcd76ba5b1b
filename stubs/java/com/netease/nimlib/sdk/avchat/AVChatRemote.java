// Part of the stand-in for the NetEase NIM SDK's calls (not a NIM class): the remote side of a call,
// which a test or the start drives, as the doctor's client and NIM's servers would. Each event
// reaches the app's observers on the main thread.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.ArrayList;
import java.util.List;

public final class AVChatRemote {

    private static long sIncomingIds = 90000;

    private AVChatRemote() {
    }

    private static AVChatManager m() {
        return AVChatManager.getInstance();
    }

    /** The app's call (placed or answered): the peer's account and the call's extra; null when none. */
    public static AVChatData current() {
        return m().current;
    }

    /** The callee answers the placed call: agreed, then the channel connects. */
    public static void accept() {
        AVChatData call = m().current;
        ack(AVChatEventType.CALLEE_ACK_AGREE);
        m().main.post(() -> m().connected(call.getAccount()));
    }

    /** The callee refuses the placed call. */
    public static void reject() {
        ack(AVChatEventType.CALLEE_ACK_REJECT);
        end();
    }

    /** The callee is in another call. */
    public static void busy() {
        ack(AVChatEventType.CALLEE_ACK_BUSY);
        end();
    }

    private static void end() {
        m().calls.remove(m().current.getChatId());
        m().current = null;
    }

    private static void ack(AVChatEventType type) {
        AVChatData call = m().current;
        AVChatCalleeAckEvent event = new AVChatCalleeAckEvent(call.getChatId(), call.getAccount(), type);
        m().main.post(() -> {
            for (Observer<AVChatCalleeAckEvent> o : new ArrayList<>(m().ackObservers)) o.onEvent(event);
        });
    }

    /** The peer hangs up the call in progress. */
    public static void hangUp() {
        AVChatData call = m().current;
        end();
        AVChatCommonEvent event = new AVChatCommonEvent(call.getChatId(), call.getAccount());
        m().main.post(() -> {
            for (Observer<AVChatCommonEvent> o : new ArrayList<>(m().hangUpObservers)) o.onEvent(event);
        });
    }

    /** The peer sends a control command (5/6 back to video, 8 to audio, 12/70 ringing, ...). */
    public static void control(byte command) {
        AVChatData call = m().current;
        AVChatControlEvent event = new AVChatControlEvent(call.getChatId(), call.getAccount(), command);
        m().main.post(() -> {
            for (Observer<AVChatControlEvent> o : new ArrayList<>(m().controlObservers)) o.onEvent(event);
        });
    }

    /** Control commands the app has sent in its calls, oldest first. */
    public static List<Byte> sentCommands() {
        return new ArrayList<>(m().sentCommands);
    }

    /** The next call the app places fails with this NIM code (e.g. 11001: callee offline). */
    public static void failNextCall(int code) {
        m().nextCallFailure = code;
    }

    /** The account calls the logged-in user, with the extra text (the order id); returns the call. */
    public static AVChatData call(String fromAccount, String extra) {
        AVChatData data = new AVChatData(++sIncomingIds, fromAccount, extra);
        m().calls.put(data.getChatId(), data);
        m().main.post(() -> {
            for (Observer<AVChatData> o : new ArrayList<>(m().incomingObservers)) o.onEvent(data);
        });
        return data;
    }
}
