package com.galmenix.android.sdk.listener;

/**
 * The host's listener of the user's answer to an incoming call.
 */
public interface HHCallbackListener {
    void onRefuse();

    void onAccept();
}
