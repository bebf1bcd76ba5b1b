package com.galmenix.android.sdk.module.user;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * The logged-in user's uuid and NIM token, by uuid or by the host's user token.
 */
public class UserInfoConfig extends SDKNetConfig {

    public UserInfoConfig(HashMap<String, Object> params) {
        super(params, null);
    }

    @Override
    public String serverApiPath() {
        return "/user/info";
    }

    @Override
    public Type parserJsonType() {
        return new TypeToken<HHModel<HHUser>>() {
        }.getType();
    }
}
