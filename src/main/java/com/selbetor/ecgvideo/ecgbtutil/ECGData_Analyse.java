package com.selbetor.ecgvideo.ecgbtutil;

import com.selbetor.model.util.ECGDataUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the native analysis' result codes into the Auto_Result text that ECGDataUtil decodes.
 * The native library (stubs/ecglib) measures but does not interpret: it answers code 1,
 * "measured, not interpreted", or no code when it found fewer than two beats.
 */
public class ECGData_Analyse {

    /** What each code means, shown when the user taps it; indexed by code. */
    public static final String[] analyseDescription = {
            "",
            "已测量心率、间期与电轴，未作自动诊断；如有不适请就医或请医生读图。",
    };

    private static final String[] names = {"", "已测量，未作诊断"};

    public static String analyseECGDataResult(int typeEcg, int[] ecgResult) {
        Map<String, String> codes = new LinkedHashMap<>();
        for (int code : ecgResult) {
            codes.put(String.valueOf(code), code < names.length ? names[code] : "代码 " + code);
        }
        String ecgClass = codes.isEmpty() ? "无法分析" : "正常/未分类";
        return ECGDataUtil.encode(ecgClass, codes);
    }
}
