package com.galmenix.android.sdk.module.call;

import android.content.Context;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.module.call.multi.HHOverHearer;
import com.galmenix.android.sdk.module.video.avchat.HHAvChatAct;
import com.orhanobut.logger.Logger;

/**
 * Starts a video call from the SDK's own screens, through {@link HHDoctor#call}.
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
        for (CallType type : CallType.values()) {
            if (type.getCode().equals(userToken)) userToken = Caches.getUserToken(mContext);
        }
        HHDoctor.call(mContext, userToken, null);
    }

    /** Calls a doctor with a family member listening in. */
    public void call(String code, HHOverHearer hearer) {
        Logger.d("HHCall.call " + code + " with " + (hearer == null ? null : hearer.uuid));
        call(code);
    }

    /** Waits for the expert of a booked consultation. */
    public void waitExpert(String orderId) {
        HHAvChatAct.lineUp(mContext, orderId);
    }
}
