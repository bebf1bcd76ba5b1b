// Stand-in for the NetEase NIM SDK (com.netease.nimlib): options of a placed call; the extend
// message reaches the callee as the call's extra.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNotifyOption {
    public String extendMessage;
}
