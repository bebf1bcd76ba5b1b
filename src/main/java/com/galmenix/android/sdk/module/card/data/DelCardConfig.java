/*
 * Describes the card-delete request. Parameters go to SDKNetConfig unchanged, with null as the
 * second argument. The reply is parsed with the same HHModel<CardList> type that the list request
 * uses.
 */
package com.galmenix.android.sdk.module.card.data;

import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.module.card.entity.CardList;

import java.lang.reflect.Type;
import java.util.HashMap;

public class DelCardConfig extends SDKNetConfig {
    public DelCardConfig(HashMap<String, Object> params) {
        super(params, null);
    }

    @Override
    public String serverApiPath() {
        return "/informationFlow/del";
    }

    @Override
    public Type parserJsonType() {
        return new TypeToken<HHModel<CardList>>() {
        }.getType();
    }
}
