// Stand-in for the NetEase NIM SDK (com.netease.nimlib): a control command the peer sent in a call.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatControlEvent extends AVChatCommonEvent {

    private final byte command;

    public AVChatControlEvent(long chatId, String account, byte command) {
        super(chatId, account);
        this.command = command;
    }

    public byte getControlCommand() {
        return command;
    }
}
