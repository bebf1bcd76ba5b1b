// Stand-in for the NetEase NIM SDK (com.netease.nimlib): the kind of call placed.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO, VIDEO
}
