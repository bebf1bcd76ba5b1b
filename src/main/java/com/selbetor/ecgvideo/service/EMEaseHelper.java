package com.selbetor.ecgvideo.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.selbetor.ecgvideo.dao.AppNotificationMessageDao;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;

import java.util.List;

/**
 * The IM connection of the app. The backend pushes its notices (new ECG result, doctor's reading,
 * medical record, service renewed, ...) as IM text messages holding an {@link AppNotificationMessage}
 * as JSON; each is stored unread for the signed-in account and handed to {@link BaseNotifyObserver}.
 */
public class EMEaseHelper implements EMMessageListener {
    private static final EMEaseHelper INSTANCE = new EMEaseHelper();

    public static EMEaseHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        EMClient.getInstance().init(context);
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage em : messages) {
            AppNotificationMessage msg;
            try {
                msg = new Gson().fromJson(em.getBody().getMessage(), AppNotificationMessage.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
                continue;
            }
            if (msg == null) {
                continue;
            }
            if (msg.getMessageID() == null) {
                msg.setMessageID(em.getMsgId());
            }
            if (msg.getTime() == 0) {
                msg.setTime(em.getMsgTime());
            }
            msg.setStatus(NotificationMesageStatus.UNREAD);
            msg.setAskStatus(NotifyDoctorAskStatus.UNASK);
            AppNotificationMessageDao.getAppInstance(PreferUtils.getIntance().getIdCardNo()).saveMessage(msg);
            BaseNotifyObserver.getInstance().setMessage(msg);
        }
    }
}
