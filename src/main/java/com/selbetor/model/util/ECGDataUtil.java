package com.selbetor.model.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A diagnosis result as stored in Auto_Result, the cloud answer and the records:
 * {"class":"<overall class>","result":{"<code>":"<text>",...}} (codes in order). Plain text
 * that is not such JSON (a doctor's free text) has no class and is its own result.
 */
public class ECGDataUtil {

    public static class DecodedResult {
        private final Map<String, String> result;

        DecodedResult(Map<String, String> result) {
            this.result = result;
        }

        /** Code to text, in order. */
        public Map<String, String> getResult() {
            return result;
        }
    }

    public static String encode(String ecgClass, Map<String, String> codes) {
        JsonObject json = new JsonObject();
        json.addProperty("class", ecgClass);
        JsonObject result = new JsonObject();
        for (Map.Entry<String, String> e : codes.entrySet()) {
            result.addProperty(e.getKey(), e.getValue());
        }
        json.add("result", result);
        return json.toString();
    }

    private static JsonObject parse(String text) {
        if (text == null || !text.trim().startsWith("{")) {
            return null;
        }
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The codes and their texts; throws when the text is not a result. */
    public static DecodedResult decodeResult(String text) {
        JsonObject json = parse(text);
        if (json == null) {
            throw new IllegalArgumentException("not a diagnosis result: " + text);
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("result").entrySet()) {
            map.put(e.getKey(), e.getValue().getAsString());
        }
        return new DecodedResult(map);
    }

    public static String getClassByJson(String text) {
        JsonObject json = parse(text);
        return json == null || !json.has("class") ? "" : json.get("class").getAsString();
    }

    /** The texts of the codes joined, or a plain text as it is. */
    public static String getResuByJson(String text) {
        if (parse(text) == null) {
            return text == null ? "" : text;
        }
        return String.join("；", decodeResult(text).getResult().values());
    }
}
