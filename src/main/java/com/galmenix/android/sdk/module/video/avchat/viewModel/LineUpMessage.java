package com.galmenix.android.sdk.module.video.avchat.viewModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The server's notice to a queued user that a doctor is free for the order:
 * {"command":"lineUp","orderId":...,"doctorUuid":...}.
 */
public class LineUpMessage {

    private JsonObject mJson;

    public LineUpMessage(String json) {
        try {
            mJson = new Gson().fromJson(json, JsonObject.class);
        } catch (Exception e) {
            mJson = null;
        }
    }

    public boolean isLineUp() {
        return mJson != null && mJson.has("command") && "lineUp".equals(mJson.get("command").getAsString());
    }

    public String getOrderId() {
        return mJson.get("orderId").getAsString();
    }

    public long getDoctorUuid() {
        return mJson.get("doctorUuid").getAsLong();
    }
}
