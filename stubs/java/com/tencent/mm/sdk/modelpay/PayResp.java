package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's pay answer (pay service, not available here). Type 5 is what the
 * app's pay screen reads as a pay answer.
 */
public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return 5;
    }
}
