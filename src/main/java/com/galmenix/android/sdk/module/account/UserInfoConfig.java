/*
 * Posts to /user/info with no parameters of its own, so only the common product id and stored
 * token are sent. The answer is unwrapped from its envelope to an HHUserPro.
 */
package com.galmenix.android.sdk.module.account;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The logged-in user's full profile (the token goes with every request).
 */
public class UserInfoConfig extends SDKNetConfig {

    public UserInfoConfig() {
        super(null, null);
    }

    @Override
    public String serverApiPath() {
        return "/user/info";
    }

    @Override
    public Type parserJsonType() {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds data as an
        // HHUserPro rather than a map.
        return new TypeToken<HHModel<HHUserPro>>() {
        }.getType();
    }
}
