package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK's share request (share service, not available here). */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        /** A chat. */
        public static final int WXSceneSession = 0;
        /** The moments timeline. */
        public static final int WXSceneTimeline = 1;

        public int scene;
        public WXMediaMessage message;
    }
}
