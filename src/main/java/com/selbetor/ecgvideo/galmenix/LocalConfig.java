/*
 * Reads the video-doctor switches and message title from one private preferences file, each getter
 * pairing a key with its default so that an unset key yields that default.
 */
package com.selbetor.ecgvideo.galmenix;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The video-doctor SDK's local switches, read from the "hh_local_config" preferences with the
 * app's defaults: multi-party calls, medical records, adding members and the more-functions menu
 * on; activation, VIP info, buying in the SDK off; the SDK's cards and user center shown.
 */
public class LocalConfig {

    /**
     * Returns def when the key is absent; a stored non-boolean value makes getBoolean throw.
     */
    private static boolean get(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    /**
     * The Context only opens the file, so any Context of the app reads the same settings.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hh_local_config", Context.MODE_PRIVATE);
    }

    public static boolean getEnableMultiCall(Context context) {
        return get(context, "enableMultiCall", true);
    }

    /**
     * The only string setting, with its own default title.
     */
    public static String getMessageTitle(Context context) {
        return prefs(context).getString("messageTitle", "视频医生");
    }

    public static boolean getEnableMedical(Context context) {
        return get(context, "enableMedical", true);
    }

    public static boolean getEnableActivate(Context context) {
        return get(context, "enableActivate", false);
    }

    public static boolean getEnableVipInfo(Context context) {
        return get(context, "enableVipInfo", false);
    }

    public static boolean getEnableAddMemberInDoc(Context context) {
        return get(context, "enableAddMemberInDoc", true);
    }

    public static boolean getHideCameraControl(Context context) {
        return get(context, "hideCameraControl", false);
    }

    public static boolean getCloseCameraCall(Context context) {
        return get(context, "closeCameraCall", false);
    }

    /**
     * A false default keeps the more-functions menu open.
     */
    public static boolean getCloseMoreFunc(Context context) {
        return get(context, "closeMoreFunc", false);
    }

    /**
     * Defaults to false, so the user center stays off unless the file turns it on.
     */
    public static boolean getEnableUserCenter(Context context) {
        return get(context, "enableUserCenter", false);
    }

    /**
     * Both card switches default to false as well.
     */
    public static boolean getEnableSummaryCard(Context context) {
        return get(context, "enableSummaryCard", false);
    }

    public static boolean getEnableMedicalCard(Context context) {
        return get(context, "enableMedicalCard", false);
    }

    public static boolean getEnableCanBuy(Context context) {
        return get(context, "enableCanBuy", false);
    }
}
