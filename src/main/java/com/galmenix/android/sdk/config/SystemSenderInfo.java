package com.galmenix.android.sdk.config;

/**
 * Sender shown on the cards the SDK itself sends (videos, product tips, offers).
 */
public class SystemSenderInfo {
    public static String NAME = "系统消息";
    public static String ICON = "";
}
