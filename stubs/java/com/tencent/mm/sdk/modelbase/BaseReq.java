package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's request base (share/pay service, not available here). */
public abstract class BaseReq {
    public String transaction;
}
