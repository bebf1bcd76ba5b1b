package com.galmenix.android.sdk.module.video.avchat.viewModel;

import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * What the calling page's view model tells the call screen.
 */
public interface InComingListener {
    void onCancel();

    void onAccept();

    void onFail(int code);

    void onException(String error);

    void onCallSuccess(AVChatData data);

    void onLineUp(String caseId, HHDoctorInfo doctorInfo);

    void onTimeout();
}
