package com.selbetor.model.util;

import android.content.Context;

import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.utils.StringUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Text, ID card and lead-array helpers; the shared logic lives in {@link StringUtils}. */
public class StringUtil {

    public static boolean verifyName(String name) {
        return StringUtils.verifyName(name);
    }

    /** The birth date of an 18-character ID card number as yyyy-MM-dd. */
    public static String getBirthDay(String idCardNo) {
        return StringUtils.getBirthDay(idCardNo);
    }

    /** "男" or "女" from the ID card number's sex digit. */
    public static String getGender(String idCardNo) {
        return StringUtils.getGender(idCardNo);
    }

    /** 0 for a man, 1 for a woman. */
    public static int getIntGender(String idCardNo) {
        return StringUtils.getIntGender(idCardNo);
    }

    /** Age in whole years from the birth date in the ID card number; 0 when it has none. */
    public static int getAge(String idCardNo) {
        try {
            return StringUtils.getAge(StringUtils.sdf_yyyy_MM_dd.parse(getBirthDay(idCardNo)));
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    public static int getAgeByBirthDay(String idCardNo) {
        return StringUtils.getAgeByBirthDay(idCardNo);
    }

    /**
     * The first password of an account registered by phone: random, so that knowing the number
     * doesn't give it; the user signs in by SMS code and can set a password through its reset.
     */
    public static String getRandomPsd() {
        return new BigInteger(64, new SecureRandom()).toString(36);
    }

    public static String getSDPath() {
        return StringUtils.getSDPath();
    }

    public static List<int[]> getEcgData(List<int[]> frames) {
        return StringUtils.getEcgData(frames);
    }

    /** The frames (int[12] each; callers may hold them in a list of another declared type) interleaved. */
    public static int[] getEcgDataINTs(List<?> frames) {
        return StringUtils.getEcgDataINTs(asFrames(frames));
    }

    public static Map<Integer, int[]> praseIntData(List<?> frames) {
        return StringUtils.praseIntData(asFrames(frames));
    }

    /** Each lead's values, space separated, under "Ch0" to "Ch11". */
    public static Map<String, StringBuffer> praseIntDataToString(List<?> frames) {
        Map<String, StringBuffer> map = new HashMap<>();
        for (Map.Entry<String, String> e : StringUtils.praseIntDataToString(asFrames(frames)).entrySet()) {
            map.put(e.getKey(), new StringBuffer(e.getValue()));
        }
        return map;
    }

    public static Map<Integer, Integer[]> praseIntegerData(Map<String, Object> buffers) {
        return StringUtils.praseIntegerData(buffers);
    }

    /** Appends raw device bytes (as hex text) to a file of the app's cache folder. */
    public static void saveBytes(Context context, String name, String hex) {
        StringUtils.writException2File(context.getExternalCacheDir() + "/" + name + ".txt", hex);
    }

    public static void writLog2File(String name, String text) {
        StringUtils.writException2File(ECGVideoApplication.getInstance().getExternalCacheDir() + "/" + name, text);
    }

    public static void writeException(Exception e, String tag) {
        StringUtils.writeException(ECGVideoApplication.getInstance(), e, tag);
    }

    public static void writException2File(String path, String text) {
        StringUtils.writException2File(path, text);
    }

    @SuppressWarnings("unchecked")
    private static List<int[]> asFrames(List<?> frames) {
        return (List<int[]>) frames;
    }
}
