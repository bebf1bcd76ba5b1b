package com.galmenix.android.sdk.module.video.avchat;

import android.content.Context;

import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

/**
 * Hears the doctors' calls to the logged-in user (registered at login): a call that comes while
 * another is on is hung up; otherwise it is kept for the push answer (sound.Accept) and its screen
 * opens (HHAvChatReceiver).
 */
public class ObserveIncoming {

    private static ObserveIncoming instance;

    private AVChatData mAvData;
    private final Observer<AVChatData> mObserver = this::onIncoming;

    public static synchronized ObserveIncoming getInstance(Context context) {
        if (instance == null) instance = new ObserveIncoming();
        return instance;
    }

    public void register(boolean register) {
        AVChatManager.getInstance().observeIncomingCall(mObserver, register);
    }

    private void onIncoming(AVChatData data) {
        if (AvChatObserver.getInstance().isCall()) {
            AVChatManager.getInstance().hangUp2(data.getChatId(), null);
            return;
        }
        AvChatObserver.getInstance().lockCall();
        mAvData = data;
        AvChatObserver.getInstance().doNotify();
        HHAvChatReceiver.accept(HHConfig.getContext(), data);
    }

    public AVChatData getAvData() {
        return mAvData;
    }

    public void release() {
        mAvData = null;
    }
}
