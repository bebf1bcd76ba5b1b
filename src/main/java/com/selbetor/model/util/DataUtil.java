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

    public static byte[] toByteArray(int[] values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        buffer.asIntBuffer().put(values);
        return buffer.array();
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
                } catch (IllegalArgumentException e) {
                    // not URL-encoded: keep the value as it is
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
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

    /*
     * BLE measurement notifications (BleConnectThread), byte 0 the type, byte 1 a rolling number:
     *   0xE0..0xE7  one channel (type & 7: I, II, V1..V6), 6 samples, 3 bytes each, signed
     *               24-bit big-endian (20 bytes)
     *   0xE8..0xEF  the same with 16 samples, 2 bytes each, signed big-endian (34 bytes)
     *   0xC1        status: bytes 2..3 big-endian, bit i (0..9) set = electrode i off, in the
     *               order of EcgDataParser24's status word; byte 4 the gain divisor (1, 2, 4);
     *               bytes 7..8 the device's status word, shown as hex
     * A sample counts 6 / gain microvolts (BleConnectThread scales it to 10485.76 counts/mV).
     */

    /** 10 electrode flags of a status packet, true = off. */
    public static boolean[] bleParseLeadState(byte[] packet) {
        int bits = (packet[2] & 0xFF) << 8 | (packet[3] & 0xFF);
        boolean[] off = new boolean[10];
        for (int i = 0; i < off.length; i++) {
            off[i] = (bits >> i & 1) != 0;
        }
        return off;
    }

    /** The gain divisor of a status packet; 1 when the device sends none. */
    public static int bleParseGain(byte[] packet) {
        int gain = packet[4] & 0xFF;
        return gain == 0 ? 1 : gain;
    }

    public static int[] bleParsePackECG(byte[] packet) {
        int[] samples = new int[6];
        for (int i = 0; i < samples.length; i++) {
            int p = 2 + 3 * i;
            samples[i] = packet[p] << 16 | (packet[p + 1] & 0xFF) << 8 | (packet[p + 2] & 0xFF);
        }
        return samples;
    }

    public static int[] bleParsePackECG2(byte[] packet) {
        int[] samples = new int[16];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = packet[2 + 2 * i] << 8 | (packet[3 + 2 * i] & 0xFF);
        }
        return samples;
    }
}
