package com.selbetor.model.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/** Conversions of lead data (big-endian, as the .anb header states), ids and query strings. */
public class DataUtil {

    public static int[] toIntArray(byte[] bytes) {
        int[] values = new int[bytes.length / 4];
        ByteBuffer.wrap(bytes).asIntBuffer().get(values);
        return values;
    }

    public static short[] toShortArray(byte[] bytes) {
        short[] values = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).asShortBuffer().get(values);
        return values;
    }

    public static byte[] toByteArray(short[] values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2);
        buffer.asShortBuffer().put(values);
        return buffer.array();
    }

    /** Two lower-case hex digits a byte, joined by the separator. */
    public static String toHex(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 1 for a mobile number, 2 for a valid ID card number, 0 for anything else. */
    public static int checkIdType(String id) {
        if (RegexUtil.phone(id)) {
            return 1;
        }
        return IDCardValidator.isValidateIDCard(id) ? 2 : 0;
    }

    /** "a=1&b=2" (values URL-encoded or not) to an ordered map of decoded values. */
    public static Map<String, String> str2Map(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    /** The map as "a=1&b=2", its values URL-encoded when asked. */
    public static String mapToString(Map<String, String> map, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(encode ? urlEncode(e.getValue()) : e.getValue());
        }
        return sb.toString();
    }
}
