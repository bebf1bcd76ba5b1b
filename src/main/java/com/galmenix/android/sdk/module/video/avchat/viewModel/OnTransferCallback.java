package com.galmenix.android.sdk.module.video.avchat.viewModel;

import com.galmenix.android.sdk.model.HHDoctorInfo;

/**
 * Hears the doctor a call is handed over to.
 */
public interface OnTransferCallback {
    void transefer(HHDoctorInfo doctorInfo);
}
