package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's share request and answer (share service, not available here). */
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

    /** The answer to a share; a test's {@code WXAPIFactory.respond(...)} delivers it. */
    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return 2;
        }
    }
}
