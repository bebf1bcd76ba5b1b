package com.galmenix.android.sdk.module.message;

/**
 * Hears pushed card messages; msg is the message's JSON.
 */
public interface OnMessageListener {
    boolean onMessage(Body body, String msg);
}
