package com.galmenix.android.sdk.module.video.avchat;

import com.galmenix.android.sdk.R;

/**
 * The message of a failed call by NIM's code.
 */
public class HHAvCallFail {

    /**
     * Maps a NIM failure code to the string resource shown to the user; any code outside the four
     * listed, such as 500, gives hh_av_fail_unknown.
     */
    public static int getFailRes(int code) {
        switch (code) {
            case 408:
                return R.string.hh_av_fail_timeout;
            case 415:
                return R.string.hh_av_fail_network;
            case 9103:
                return R.string.hh_av_fail_handled;
            case 11001:
                return R.string.hh_av_fail_offline;
            default:
                return R.string.hh_av_fail_unknown;
        }
    }
}
