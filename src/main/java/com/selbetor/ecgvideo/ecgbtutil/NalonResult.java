/*
 * Turns the cloud resting-ECG analysis JSON into what the app keeps: a class name, a level and the
 * diagnosis codes as report text, and the measured intervals and axes as a MeasuredValue. Both
 * public parsers go through data() and then read their own member, while a static table maps codes
 * to detail texts.
 */
package com.selbetor.ecgvideo.ecgbtutil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbetor.model.domain.nalon.MeasuredValue;
import com.selbetor.model.util.ECGDataUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the cloud analysis' answer to analysis/resting-ecgs:
 * <pre>
 * {"code":0,"data":{"diagnosis":[{"code":1100,"description":"..."},...],
 *                   "measurementValue":{"hr":..,"pr":..,"qrs":..,"qt":..,"qTc":..,"paxis":..,
 *                                       "qrSaxis":..,"taxis":..,"rV5":..,"sV1":..}}}
 * </pre>
 * Level: 1 when every code is a normal one (1100, 9110), 3 when one is in {@link #redLevel},
 * else 2, as the report screens rank the codes.
 */
public class NalonResult {

    /** Codes ranked high risk. */
    public static int[] redLevel = {1103, 1104};

    /**
     * Filled once when the class loads; only read after that.
     */
    private static final Map<Integer, String> details = new HashMap<>();

    static {
        details.put(1100, "心率在60-100次/分之间。");
        details.put(1101, "心率超过100次/分，可见于运动、紧张、发热等，持续不适请就医。");
        details.put(1102, "心率低于60次/分，可见于运动员及睡眠时，伴头晕乏力请就医。");
        details.put(1103, "心率超过150次/分，请立即停止活动并尽快就医。");
        details.put(1104, "心率低于40次/分，请尽快就医。");
        details.put(9000, "信号干扰过大，无法分析，请保持静息后重新测量。");
    }

    /**
     * Gives null for any code without an entry, such as 9110.
     */
    public static String obtainDetail(int code) {
        return details.get(code);
    }

    /**
     * Parses the whole answer and descends to its "data" object; malformed JSON or a non-object
     * root makes Gson throw.
     */
    private static JsonObject data(String json) {
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data");
    }

    /** "result": the codes as ECGDataUtil's text; "level": "1", "2" or "3". */
    public static Map<String, String> obtainECGResult(String json) {
        JsonArray diagnosis = data(json).getAsJsonArray("diagnosis");
        Map<String, String> codes = new LinkedHashMap<>();
        // Starts at normal, so an empty diagnosis array yields level 1 and the normal class.
        int level = 1;
        for (JsonElement e : diagnosis) {
            int code = e.getAsJsonObject().get("code").getAsInt();
            // Keyed by code in arrival order; a repeated code keeps its first place but takes the
            // later description.
            codes.put(String.valueOf(code), e.getAsJsonObject().get("description").getAsString());
            // Rank of this one code, raised to 3 by the red list; the overall level is the
            // maximum, so codes 1100 then 1101 give 1 then 2, level 2, and adding 1103 lifts it to
            // 3.
            int l = code == 1100 || code == 9110 ? 1 : 2;
            for (int red : redLevel) {
                if (red == code) l = 3;
            }
            level = Math.max(level, l);
        }
        String[] classes = {"正常心电图", "异常心电图", "高危心电图"};
        Map<String, String> map = new HashMap<>();
        map.put("result", ECGDataUtil.encode(classes[level - 1], codes));
        map.put("level", String.valueOf(level));
        return map;
    }

    public static MeasuredValue parse2MV(String json) {
        // Each member is read with get(...).getAs..., so a missing key gives null and throws; all
        // ten must be present.
        JsonObject v = data(json).getAsJsonObject("measurementValue");
        MeasuredValue mv = new MeasuredValue();
        mv.setHr(v.get("hr").getAsInt());
        mv.setPr(v.get("pr").getAsInt());
        mv.setQrs(v.get("qrs").getAsInt());
        mv.setQt(v.get("qt").getAsInt());
        mv.setqTc(v.get("qTc").getAsInt());
        mv.setPaxis(v.get("paxis").getAsInt());
        mv.setQrSaxis(v.get("qrSaxis").getAsInt());
        mv.setTaxis(v.get("taxis").getAsInt());
        mv.setrV5(v.get("rV5").getAsFloat());
        mv.setsV1(v.get("sV1").getAsFloat());
        return mv;
    }
}
