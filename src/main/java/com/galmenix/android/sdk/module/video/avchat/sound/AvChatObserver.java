/*
 * Process-wide singleton holding at most one incoming-call callback and an in-call flag.
 * addObserver replaces the previous callback, doNotify calls it if one is set, and clear drops it.
 * The in-call flag is read and written under the class lock, but the callback field is not.
 */
package com.galmenix.android.sdk.module.video.avchat.sound;

public class AvChatObserver {

    private static AvChatObserver instance;
    public interface OnChatInComing {
        void onInComing();
    }

    private OnChatInComing mObserver;
    private boolean  isInCall  = false;

    private AvChatObserver(){

    }

    public static AvChatObserver getInstance() {
        synchronized (AvChatObserver.class) {
            if(null == instance) {
                instance = new AvChatObserver();
            }
            return instance;
        }
    }

    /**
     * Overwrites rather than adds, so only the latest registrant is notified.
     */
    public void addObserver(OnChatInComing observer) {
        mObserver = observer;
    }

    public void clear() {
        mObserver = null;
    }

    public void doNotify() {
        if (null != mObserver) {
            mObserver.onInComing();
        }
    }

    /**
     * lockCall and unlockCall just set the flag; repeated calls are harmless.
     */
    public void lockCall() {
        synchronized (AvChatObserver.class) {
            isInCall = true;
        }
    }

    public void unlockCall() {
        synchronized (AvChatObserver.class) {
            isInCall = false;
        }
    }

    public boolean isCall() {
        synchronized (AvChatObserver.class) {
            return isInCall;
        }
    }
}
