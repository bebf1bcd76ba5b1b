/*
 * Declares the request configs that fetch a patient's user info before a purchase, one looked up
 * by UUID and one by user token. They share a base class that parses the response as an HHUserPro.
 */
package com.galmenix.android.sdk.module.drug.rx;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * The checks before a purchase: the patient, with whether it has a real name.
 */
public class RxBuy {

    /**
     * Fixes the response type for both lookups, so subclasses supply only the parameter and the
     * path.
     */
    private abstract static class UserConfig extends SDKNetConfig {
        UserConfig(HashMap<String, Object> params) {
            super(params, null);
        }

        @Override
        public Type parserJsonType() {
            return new TypeToken<HHModel<HHUserPro>>() {
            }.getType();
        }
    }

    public static class CheckUserConfig extends UserConfig {
        public CheckUserConfig(long patientUUID) {
            // The UUID is sent as the only parameter.
            super(Maps.of("patientUuid", patientUUID));
        }

        @Override
        public String serverApiPath() {
            return "/drug/checkUser";
        }
    }

    public static class CheckUserInfoByTokenConfig extends UserConfig {
        public CheckUserInfoByTokenConfig(String patientUserToken) {
            // The token is sent as the only parameter.
            super(Maps.of("patientUserToken", patientUserToken));
        }

        @Override
        public String serverApiPath() {
            return "/drug/checkUserByToken";
        }
    }
}
