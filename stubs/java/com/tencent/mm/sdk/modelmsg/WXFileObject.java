package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's shared file (share service, not available here). */
public class WXFileObject implements WXMediaMessage.IMediaObject {
    /** A file path or a content URI. */
    public String filePath;
}
