package com.selbetor.ecgvideo.service;

import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.HHResult;

import java.util.Observable;

/**
 * Tells the screens of new pushed messages ({@link AppNotificationMessage}) and of the video
 * doctor's answer to an uploaded ECG ({@link HHResult}). Observers are called on the thread that
 * reports.
 */
public class BaseNotifyObserver extends Observable {
    private static final BaseNotifyObserver INSTANCE = new BaseNotifyObserver();

    private BaseNotifyObserver() {
    }

    public static BaseNotifyObserver getInstance() {
        return INSTANCE;
    }

    public void setMessage(AppNotificationMessage message) {
        setChanged();
        notifyObservers(message);
    }

    public void setHhResult(HHResult result) {
        setChanged();
        notifyObservers(result);
    }
}
