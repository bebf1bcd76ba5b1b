package com.galmenix.android.sdk.config;

/**
 * The host's switches of the call screen.
 */
public class SDKConfig {
    /** Calls start on the front camera. */
    public static boolean defaultFrontCamera = true;
    /** No ringing or hang-up tones. */
    public static boolean disableSound;
}
