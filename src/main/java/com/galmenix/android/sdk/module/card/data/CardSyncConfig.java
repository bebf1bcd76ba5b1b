/*
 * Describes the card-list request for the shared network layer. The caller's parameters go to
 * SDKNetConfig, with null as the second argument. The path names the list endpoint, and replies
 * are parsed as an HHModel wrapping a CardList.
 */
package com.galmenix.android.sdk.module.card.data;

import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.module.card.entity.CardList;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CardSyncConfig extends SDKNetConfig {
    public CardSyncConfig(HashMap<String, Object> params) {
        super(params, null);
    }

    @Override
    public String serverApiPath() {
        return "/informationFlow/list";
    }

    @Override
    public Type parserJsonType() {
        return new TypeToken<HHModel<CardList>>() {
        }.getType();
    }
}
