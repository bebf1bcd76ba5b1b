package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's shared message (share service, not available here). */
public class WXMediaMessage {

    /** What a message carries: a file or a web page. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
