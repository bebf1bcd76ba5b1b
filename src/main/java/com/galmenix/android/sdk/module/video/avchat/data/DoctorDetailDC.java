package com.galmenix.android.sdk.module.video.avchat.data;

import android.content.Context;

import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.dc.HHDataController;
import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.model.HHDoctorInfo;

/**
 * Looks up the doctor of a call by the doctor's NIM account (uuid); the doctor lands in mData.
 */
public class DoctorDetailDC extends HHDataController<HHDoctorInfo> {

    public DoctorDetailDC(Context context) {
        super(context);
    }

    public void simpleDetail(long uuid, String orderId, HHDataControllerListener listener) {
        request(new CallConfig("/doctor/detail", Maps.of("uuid", uuid, "orderId", orderId), HHDoctorInfo.class), listener);
    }
}
