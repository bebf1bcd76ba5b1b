package com.galmenix.android.sdk.listener;

/**
 * The host's listener of a video call's course (called on the main thread).
 */
public interface HHCallListener {
    void onStart(String callId);

    void onCalling();

    void onInTheCall();

    void onFinish();

    void onCallSuccess();

    void onFail(int code);

    void onCancel();

    void onLineUpTimeout();

    void onLineUp();
}
