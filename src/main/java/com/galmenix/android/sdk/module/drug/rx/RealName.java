/*
 * Holds the real-name data given for a member, and a request config that submits it to the server.
 * The response carries no data beyond the envelope.
 */
package com.galmenix.android.sdk.module.drug.rx;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.model.HHEmptyModel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * A real name (name and ID card number) given for a member, and where it was asked for.
 */
public class RealName {
    public String name;
    public String idCard;
    public String memberUserToken;
    public long informationId;
    /**
     * Sent as given. The SCENE values are the strings this field is meant to carry.
     */
    public String scene;

    public enum SCENE {
        HOME("home"), OTC("otc"), RX("rx"), LVTONG("lvtong");

        public final String value;

        SCENE(String value) {
            this.value = value;
        }
    }

    public static class RealNameSubmitConfig extends SDKNetConfig {
        public RealNameSubmitConfig(RealName realName) {
            // Every field goes into the request under its own name. The second argument is passed
            // as null.
            super(Maps.of("name", realName.name, "idCard", realName.idCard, "memberUserToken", realName.memberUserToken,
                    "informationId", realName.informationId, "scene", realName.scene), null);
        }

        @Override
        public String serverApiPath() {
            return "/realName/submit";
        }

        @Override
        public Type parserJsonType() {
            // The response has an empty body, so only the envelope's status matters.
            return new TypeToken<HHModel<HHEmptyModel>>() {
            }.getType();
        }
    }
}
