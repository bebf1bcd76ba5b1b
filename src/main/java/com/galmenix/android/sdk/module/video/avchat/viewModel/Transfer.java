/*
 * Parses a server notice as JSON and tells whether it is a transfer, with the new doctor's uuid
 * and order id. Bad JSON leaves mJson null, so isTransfer returns false. The getters read mJson
 * directly, so they need isTransfer to have returned true first.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The doctor hands the call over to another doctor:
 * {"command":"transfer","tUuid":new doctor's uuid,"orderId":the new order}.
 */
public class Transfer {

    private JsonObject mJson;

    public Transfer(String json) {
        try {
            mJson = new Gson().fromJson(json, JsonObject.class);
        } catch (Exception e) {
            mJson = null;
        }
    }

    public boolean isTransfer() {
        return mJson != null && mJson.has("command") && "transfer".equals(mJson.get("command").getAsString());
    }

    public long gettUuid() {
        return mJson.get("tUuid").getAsLong();
    }

    public String getOrderId() {
        return mJson.get("orderId").getAsString();
    }
}
