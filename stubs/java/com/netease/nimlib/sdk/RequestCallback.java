// Stand-in for the NetEase NIM SDK (com.netease.nimlib), which can't be had here: the callback of an
// asynchronous NIM request.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
