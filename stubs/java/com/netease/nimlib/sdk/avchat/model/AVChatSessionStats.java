// Stand-in for the NetEase NIM SDK (com.netease.nimlib): a parameter type of the call-state
// observer; the stand-in has no media engine and reports none.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatSessionStats {
}
