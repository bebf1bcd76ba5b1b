// Stand-in for the NetEase NIM SDK's audio/video calls (com.netease.nimlib), whose servers and
// media engine can't be had here. A placed call (call2) gets a new chat id and waits: it connects
// only when its remote side answers through AVChatRemote (a test or the start calls it), as do the
// peer's hang-up, control commands and incoming calls. The engine keeps its switches (RTC, video,
// preview, speaker, mute), renderers and camera without drawing anything. Every callback and event
// runs on the main thread.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVChatManager {

    private static final AVChatManager INSTANCE = new AVChatManager();
    private static long sChatIds = 10000;

    final Handler main = new Handler(Looper.getMainLooper());
    final List<AVChatStateObserver> stateObservers = new ArrayList<>();
    final List<Observer<AVChatCalleeAckEvent>> ackObservers = new ArrayList<>();
    final List<Observer<AVChatControlEvent>> controlObservers = new ArrayList<>();
    final List<Observer<AVChatCommonEvent>> hangUpObservers = new ArrayList<>();
    final List<Observer<AVChatOnlineAckEvent>> onlineAckObservers = new ArrayList<>();
    final List<Observer<AVChatData>> incomingObservers = new ArrayList<>();
    /** Calls not ended yet (placed, ringing or connected), by chat id. */
    final Map<Long, AVChatData> calls = new HashMap<>();
    /** This client's call (placed, or answered), or null. */
    AVChatData current;
    /** NIM's code for the next placed call to fail with (0: it goes through). */
    int nextCallFailure;
    final List<Byte> sentCommands = new ArrayList<>();

    private boolean rtc;
    private boolean video;
    private boolean preview;
    private boolean speaker;
    private boolean localVideoMuted;
    private AVChatParameters parameters;
    private AVChatCameraCapturer capturer;
    private AVChatSurfaceViewRenderer localRender;
    private final Map<String, AVChatSurfaceViewRenderer> remoteRenders = new HashMap<>();

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public long getCurrentChatId() {
        return current == null ? 0 : current.getChatId();
    }

    /** Places a call to the account; the callee's answer comes later (AVChatRemote). */
    public void call2(String account, AVChatType type, AVChatNotifyOption option, AVChatCallback<AVChatData> callback) {
        int failure = nextCallFailure;
        nextCallFailure = 0;
        AVChatData data = failure == 0 ? new AVChatData(++sChatIds, account, option == null ? null : option.extendMessage) : null;
        if (data != null) {
            calls.put(data.getChatId(), data);
            current = data;
        }
        main.post(() -> {
            if (data != null) callback.onSuccess(data);
            else callback.onFailed(failure);
        });
    }

    /** Answers the incoming call: the channel is joined and the call established. */
    public void accept2(long chatId, AVChatCallback<Void> callback) {
        if (!calls.containsKey(chatId)) {
            main.post(() -> callback.onFailed(404));
            return;
        }
        AVChatData call = calls.get(chatId);
        current = call;
        main.post(() -> {
            callback.onSuccess(null);
            connected(call.getAccount());
        });
    }

    /** Ends (or refuses, or cancels) the call; the other side is told. */
    public void hangUp2(long chatId, AVChatCallback<Void> callback) {
        calls.remove(chatId);
        if (current != null && current.getChatId() == chatId) current = null;
        if (callback != null) main.post(() -> callback.onSuccess(null));
    }

    public void sendControlCommand(long chatId, byte command, AVChatCallback<Void> callback) {
        boolean inCall = calls.containsKey(chatId);
        if (inCall) sentCommands.add(command);
        if (callback != null) main.post(() -> {
            if (inCall) callback.onSuccess(null);
            else callback.onFailed(404);
        });
    }

    void connected(String account) {
        for (AVChatStateObserver o : new ArrayList<>(stateObservers)) {
            o.onJoinedChannel(200, null, null, 0);
            o.onCallEstablished();
            o.onUserJoined(account);
            o.onFirstVideoFrameRendered(account);
        }
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        observe(stateObservers, observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        observe(ackObservers, observer, register);
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        observe(controlObservers, observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        observe(hangUpObservers, observer, register);
    }

    public void observeOnlineAckNotification(Observer<AVChatOnlineAckEvent> observer, boolean register) {
        observe(onlineAckObservers, observer, register);
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        observe(incomingObservers, observer, register);
    }

    private static <T> void observe(List<T> list, T observer, boolean register) {
        list.remove(observer);
        if (register) list.add(observer);
    }

    public void enableRtc() {
        rtc = true;
    }

    public void disableRtc() {
        rtc = false;
        preview = false;
    }

    public void enableVideo() {
        video = true;
    }

    public void disableVideo() {
        video = false;
    }

    public void setParameters(AVChatParameters parameters) {
        this.parameters = parameters;
    }

    public void setVideoQualityStrategy(int strategy) {
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
        this.capturer = capturer;
    }

    public AVChatCameraCapturer getVideoCapturer() {
        return capturer;
    }

    public void startVideoPreview() {
        preview = true;
    }

    public void stopVideoPreview() {
        preview = false;
    }

    public void setSpeaker(boolean on) {
        speaker = on;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public boolean setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        localRender = render;
        return true;
    }

    public boolean setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        if (render == null) remoteRenders.remove(account);
        else remoteRenders.put(account, render);
        return true;
    }
}
