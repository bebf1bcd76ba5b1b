package com.selbetor.model.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbetor.model.domain.model.ResultPassHelper;

/** Reads an error answer of the server: an OAuth error ({"error": code}) or a plain text. */
public class ParseRetrofitError {

    public static ResultPassHelper parse(String errorBody) {
        ResultPassHelper helper = new ResultPassHelper("error", "timeout");
        if (errorBody == null || errorBody.trim().isEmpty()) {
            return helper;
        }
        try {
            JsonObject json = JsonParser.parseString(errorBody).getAsJsonObject();
            if (json.has("error")) {
                return helper.setProps("error", json.get("error").getAsString());
            }
        } catch (RuntimeException notJson) {
            // a plain text answer is its own value
        }
        return helper.setProps("error", errorBody);
    }
}
