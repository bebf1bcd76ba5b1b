/*
 * Describes the open-card request. The caller's parameters go straight to SDKNetConfig, and the
 * reply is parsed as HHModel<OpenCardModel>.
 */
package com.galmenix.android.sdk.module.card.data;

import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.module.card.entity.OpenCardModel;

import java.lang.reflect.Type;
import java.util.HashMap;

public class OpenCardConfig extends SDKNetConfig {
    public OpenCardConfig(HashMap<String, Object> params) {
        super(params, null);
    }

    @Override
    public String serverApiPath() {
        return "/informationFlow/openCard";
    }

    @Override
    public Type parserJsonType() {
        // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson can
        // build the nested model rather than erased maps.
        return new TypeToken<HHModel<OpenCardModel>>() {
        }.getType();
    }
}
