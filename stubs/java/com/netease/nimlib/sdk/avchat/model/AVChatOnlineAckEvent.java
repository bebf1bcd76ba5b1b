// Stand-in for the NetEase NIM SDK (com.netease.nimlib): another client of the same account
// answered the call.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatOnlineAckEvent extends AVChatCommonEvent {

    public AVChatOnlineAckEvent(long chatId, String account) {
        super(chatId, account);
    }
}
