package com.galmenix.android.sdk.dc;

/**
 * Result of a data controller's request: success, or failure with its message.
 */
public interface HHDataControllerListener {
    void onResult(boolean result, String msg);
}
