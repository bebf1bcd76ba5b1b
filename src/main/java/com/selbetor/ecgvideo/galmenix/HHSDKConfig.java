package com.selbetor.ecgvideo.galmenix;

/**
 * Holds the HH SDK partner id as one shared constant.
 */
public class HHSDKConfig {
    // SDK partner id
    public static final String pid = "YOUR_HH_PID";
}
