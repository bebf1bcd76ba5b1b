package com.galmenix.android.sdk.module.video.avchat.sound;

/**
 * Hears a command of an outside controller (such as a sound device's button).
 */
public interface Observer {
    void onCommand(String command);
}
