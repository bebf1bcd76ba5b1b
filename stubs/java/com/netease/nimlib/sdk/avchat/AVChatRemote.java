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

    private static AVChatManager manager() {
        return AVChatManager.getInstance();
    }

    /** The app's call (placed or answered): the peer's account and the call's extra; null when none. */
    public static AVChatData current() {
        return manager().current;
    }

    /** The callee answers the placed call: agreed, then the channel connects. */
    public static void accept() {
        AVChatData call = manager().current;
        ack(AVChatEventType.CALLEE_ACK_AGREE);
        manager().main.post(() -> manager().connected(call.getAccount()));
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
        manager().calls.remove(manager().current.getChatId());
        manager().current = null;
    }

    private static void ack(AVChatEventType type) {
        AVChatData call = manager().current;
        AVChatCalleeAckEvent event = new AVChatCalleeAckEvent(call.getChatId(), call.getAccount(), type);
        manager().main.post(() -> {
            for (Observer<AVChatCalleeAckEvent> o : new ArrayList<>(manager().ackObservers)) o.onEvent(event);
        });
    }

    /** The peer hangs up the call in progress. */
    public static void hangUp() {
        AVChatData call = manager().current;
        end();
        AVChatCommonEvent event = new AVChatCommonEvent(call.getChatId(), call.getAccount());
        manager().main.post(() -> {
            for (Observer<AVChatCommonEvent> o : new ArrayList<>(manager().hangUpObservers)) o.onEvent(event);
        });
    }

    /** The peer sends a control command (5/6 back to video, 8 to audio, 12/70 ringing, ...). */
    public static void control(byte command) {
        AVChatData call = manager().current;
        AVChatControlEvent event = new AVChatControlEvent(call.getChatId(), call.getAccount(), command);
        manager().main.post(() -> {
            for (Observer<AVChatControlEvent> o : new ArrayList<>(manager().controlObservers)) o.onEvent(event);
        });
    }

    /** Control commands the app has sent in its calls, oldest first. */
    public static List<Byte> sentCommands() {
        return new ArrayList<>(manager().sentCommands);
    }

    /** The next call the app places fails with this NIM code (e.g. 11001: callee offline). */
    public static void failNextCall(int code) {
        manager().nextCallFailure = code;
    }

    /** The account calls the logged-in user, with the extra text (the order id); returns the call. */
    public static AVChatData call(String fromAccount, String extra) {
        AVChatData data = new AVChatData(++sIncomingIds, fromAccount, extra);
        manager().calls.put(data.getChatId(), data);
        manager().main.post(() -> {
            for (Observer<AVChatData> o : new ArrayList<>(manager().incomingObservers)) o.onEvent(data);
        });
        return data;
    }
}
