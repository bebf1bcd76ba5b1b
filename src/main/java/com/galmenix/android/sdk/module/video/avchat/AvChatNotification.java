/*
 * Static relay that forwards call lifecycle events to at most one HHCallListener and one
 * HHCallbackListener. Each registration replaces the previous one in its slot. Events that end a
 * call (finish, cancel, timeout, fail) first unlock the call in AvChatObserver and then notify.
 * Refuse and accept go only to the callback listener.
 */
package com.galmenix.android.sdk.module.video.avchat;

import com.galmenix.android.sdk.listener.HHCallListener;
import com.galmenix.android.sdk.listener.HHCallbackListener;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;

public class AvChatNotification {
    /**
     * Single slot; a null here makes every forwarding method a no-op.
     */
    private static HHCallListener mListener;
    private static HHCallbackListener mCallbackLisener;

    public static void addListener(HHCallListener listener) {
        // Only this setter is synchronized; the readers below are not.
        synchronized (AvChatNotification.class) {
            AvChatNotification.mListener = listener;
        }
    }

    public static void addCallbackListener(HHCallbackListener listener) {
        mCallbackLisener = listener;
    }

    /**
     * Package-private, like onTimeout, so only classes in this package can raise it.
     */
    static void onStart(String callId) {
        if (mListener != null) {
            mListener.onStart(callId);
        }
    }

    public static void onCalling() {
        if (mListener != null) {
            mListener.onCalling();
        }
    }
    public static void onCallSuccess() {
        if (mListener != null) {
            mListener.onCallSuccess();
        }
    }

    public static void onFinish() {
        // Unlocks before notifying, so the call is already released when the listener runs.
        AvChatObserver.getInstance().unlockCall();
        if (mListener != null) {
            mListener.onFinish();
        }
    }

    public static void onInTheCall() {
        if (mListener != null) {
            mListener.onInTheCall();
        }
    }

    public static void onCancel() {
        AvChatObserver.getInstance().unlockCall();
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    /**
     * A timeout is delivered to the listener as onLineUpTimeout.
     */
    static void onTimeout() {
        AvChatObserver.getInstance().unlockCall();
        if (mListener != null) {
            mListener.onLineUpTimeout();
        }
    }

    public static void onFail(int reason) {
        AvChatObserver.getInstance().unlockCall();
        if (mListener != null) {
            mListener.onFail(reason);
        }
    }

    public static void onLineUp() {
        if (mListener != null) {
            mListener.onLineUp();
        }
    }

    /**
     * Unlike the methods above, this does not touch AvChatObserver or mListener.
     */
    public static void onRefuse() {
        if(mCallbackLisener != null)
            mCallbackLisener.onRefuse();
    }

    public static void onAccept() {
        if(mCallbackLisener!= null)
            mCallbackLisener.onAccept();
    }
}
