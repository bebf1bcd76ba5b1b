/*
 * Keeps each value's low 16 bits, so 70000 wraps silently to 4464.
 */
package com.selbetor.model.util;

public class UnicodeStringtoByte {

    /** Each value cut to 16 bits. */
    public static short[] ints2Shorts(int[] values) {
        short[] shorts = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            shorts[i] = (short) values[i];
        }
        return shorts;
    }
}
