// Stand-in for the NetEase NIM SDK (com.netease.nimlib): the events of the call engine, called on
// the main thread (those of this API version).
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import java.util.Map;

/**
 * AVChatManager here calls only onJoinedChannel (code 200, null files), onCallEstablished,
 * onUserJoined and onFirstVideoFrameRendered, once a call connects; NIM's engine also reports
 * others, such as onUserLeave.
 */
public interface AVChatStateObserver {
    void onUserJoined(String account);

    void onUserLeave(String account, int event);

    void onCallEstablished();

    void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed);

    void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy);

    void onAudioDeviceChanged(int device);

    void onAudioMixingEvent(int event);

    boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput);

    boolean onAudioFrameFilter(AVChatAudioFrame frame);

    void onVideoFpsReported(String account, int fps);

    void onAudioMixingProgressUpdated(long progressMs, long durationMs);

    void onLeaveChannel();

    void onProtocolIncompatible(int status);

    void onDisconnectServer(int code);

    void onNetworkQuality(String account, int quality, AVChatNetworkStats stats);

    void onLiveEvent(int event);

    void onFirstVideoFrameAvailable(String account);

    void onFirstVideoFrameRendered(String account);

    void onVideoFrameResolutionChanged(String account, int width, int height, int rotate);

    void onAudioRecordingCompletion(String file);

    void onAVRecordingCompletion(String account, String file);

    void onLowStorageSpaceWarning(long availableSize);

    void onConnectionTypeChanged(int netType);

    void onDeviceEvent(int code, String desc);

    void onSessionStats(AVChatSessionStats stats);

    void onTakeSnapshotResult(String account, boolean success, String file);
}
