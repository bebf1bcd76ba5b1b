package com.galmenix.android.sdk.module.call;

import android.content.Context;

import com.galmenix.android.sdk.module.call.multi.HHOverHearer;
import com.orhanobut.logger.Logger;

/**
 * Starts a video call from the SDK's own screens. The call itself (server request, call screen) is
 * the video module's; until it is in the build these requests are only logged.
 */
public class HHCall {

    private final Context mContext;

    private HHCall(Context context) {
        mContext = context;
    }

    public static HHCall create(Context context) {
        return new HHCall(context);
    }

    /** Calls a doctor for the member with this user token (or for the call type's code). */
    public void call(String userToken) {
        Logger.d("HHCall.call " + userToken + " from " + mContext);
    }

    /** Calls a doctor with a family member listening in. */
    public void call(String code, HHOverHearer hearer) {
        Logger.d("HHCall.call " + code + " with " + (hearer == null ? null : hearer.uuid));
    }

    /** Waits for the expert of a booked consultation. */
    public void waitExpert(String orderId) {
        Logger.d("HHCall.waitExpert " + orderId);
    }
}
