// Stand-in for the NetEase NIM SDK (com.netease.nimlib): the kind of a message's session.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team
}
