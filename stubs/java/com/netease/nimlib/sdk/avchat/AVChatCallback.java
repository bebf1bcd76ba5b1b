// Stand-in for the NetEase NIM SDK (com.netease.nimlib): the result of an audio/video call request,
// delivered on the main thread.
package com.netease.nimlib.sdk.avchat;

public interface AVChatCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
