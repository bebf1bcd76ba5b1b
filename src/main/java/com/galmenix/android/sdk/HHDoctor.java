package com.galmenix.android.sdk;

import android.content.Context;

import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.config.HHSDKOptions;

/**
 * The video-doctor SDK's entry, as the app calls it.
 */
public class HHDoctor {

    /**
     * Takes the host's options into the SDK's configuration; called once from the Application.
     */
    public static void init(Context context, HHSDKOptions options) {
        HHConfig.init(context, options);
    }
}
