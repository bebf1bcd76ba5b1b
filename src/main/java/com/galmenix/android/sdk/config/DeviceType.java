package com.galmenix.android.sdk.config;

/**
 * The kind of device the SDK runs on: a phone, or a sound device (a speaker with a screen).
 */
public enum DeviceType {
    PHONE, SOUND
}
