/*
 * Stand-in for the Hyphenate (EaseMob) IM SDK's client, which can't be had here. Sign-in succeeds
 * for any non-empty user name. There is no IM server: {@link #receiveMessage} is how the backend's
 * side (a test or the start) pushes a message to the app. Sign-in callbacks run on a background
 * thread, as the SDK's do.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void login(String user, String password, EMCallBack callBack) {
        new Thread(() -> {
            if (TextUtils.isEmpty(user)) {
                callBack.onError(EMError.INVALID_USER_NAME, "user name is empty");
                return;
            }
            callBack.onSuccess();
            for (EMConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
        }).start();
    }

    public void logout(boolean unbindDeviceToken) {
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** The IM server's side: a text message arrives for the app. */
    public void receiveMessage(String text) {
        chatManager.deliver(Collections.singletonList(EMMessage.createReceivedTextMessage(text)));
    }
}
