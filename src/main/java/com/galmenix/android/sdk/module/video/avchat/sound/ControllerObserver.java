/*
 * Singleton that forwards command strings to one registered Observer. register swaps in a new one
 * under the class lock, notify does nothing when none is set, and clear removes it without
 * locking.
 */
package com.galmenix.android.sdk.module.video.avchat.sound;

public class ControllerObserver {

    private static ControllerObserver instance;
    private Observer mObserver;

    private ControllerObserver() {

    }

    public static ControllerObserver getInstance() {
        synchronized (ControllerObserver.class) {
            if (null == instance) {
                instance = new ControllerObserver();
            }
            return instance;
        }
    }

    public void register(Observer observer) {
        synchronized (ControllerObserver.class) {
            mObserver = null;
            mObserver = observer;
        }
    }

    /**
     * The data string is passed through unchanged.
     */
    public void notify(String data) {
        if (null != mObserver) {
            mObserver.onCommand(data);
        }
    }

    public void clear() {
        mObserver = null;
    }
}
