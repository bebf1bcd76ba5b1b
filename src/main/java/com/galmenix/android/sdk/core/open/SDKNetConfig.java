/*
 * Abstract base that SDK callers extend to describe requests for HHNetFetch, passing request
 * params and other settings to HHNetConfig.
 */
package com.galmenix.android.sdk.core.open;

import com.galmenix.android.sdk.core.net.HHNetConfig;

import java.util.HashMap;

public abstract class SDKNetConfig extends HHNetConfig {

    public SDKNetConfig(HashMap<String, Object> params, HashMap<String, Object> others) {
        super(params, others);
    }
}
