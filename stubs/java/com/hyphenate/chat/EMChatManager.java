/* Stand-in for the Hyphenate (EaseMob) IM SDK: hands arriving messages to the listeners. */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final CopyOnWriteArrayList<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(EMMessageListener listener) {
        listeners.addIfAbsent(listener);
    }

    void deliver(List<EMMessage> messages) {
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }
}
