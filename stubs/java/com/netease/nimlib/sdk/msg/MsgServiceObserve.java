// Stand-in for the NetEase NIM SDK (com.netease.nimlib): the observers of received custom
// notifications (see MsgService.received).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.List;

public class MsgServiceObserve {

    private final List<Observer<CustomNotification>> observers = new ArrayList<>();

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        observers.remove(observer);
        if (register) observers.add(observer);
    }

    void notify(CustomNotification notification) {
        for (Observer<CustomNotification> o : new ArrayList<>(observers)) o.onEvent(notification);
    }
}
