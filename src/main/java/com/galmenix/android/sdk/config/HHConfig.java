package com.galmenix.android.sdk.config;

import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * The SDK's configuration, taken from the host's {@link HHSDKOptions} at init.
 */
public class HHConfig {

    public static MessageOptions mMessageOptions;
    public static String messageTitle;
    public static boolean isCloseMoreFunc;
    public static boolean enableAddMemberInDoc;
    public static int ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static HHPushConfig pushConfig;
    /** The kind of device the SDK runs on. */
    public static DeviceType deviceType = DeviceType.PHONE;
    /** On a sound device, the photos button stays (restyled) rather than going. */
    public static boolean soundDevicePhotos;
    /** The evaluation the server asks for after a call is shown. */
    public static boolean enableEvaluation = true;
    /** The SDK server's address (a setting: tests and the start point it at this machine). */
    public static String serverHost = "https://sec.health-service.example/orderapp/";

    private static HHSDKOptions sOptions;
    private static Context sContext;

    public static void init(Context context, HHSDKOptions options) {
        sContext = context.getApplicationContext();
        sOptions = options;
        mMessageOptions = options.messageOptions;
        messageTitle = options.messageTitle;
        isCloseMoreFunc = options.isCloseMoreFunc;
        enableAddMemberInDoc = options.enableAddMemberInDoc;
        pushConfig = options.pushConfig;
    }

    public static HHSDKOptions getOptions() {
        return sOptions;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getPid() {
        return sOptions == null ? null : sOptions.productId;
    }

    /** The test (dev) environment rather than production. */
    public static boolean isTest() {
        return sOptions != null && sOptions.dev;
    }
}
