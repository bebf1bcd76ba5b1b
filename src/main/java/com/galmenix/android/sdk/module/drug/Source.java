package com.galmenix.android.sdk.module.drug;

/**
 * Who delivers a drug order.
 */
public class Source {

    public static boolean isEle(String source) {
        return "ele".equals(source);
    }
}
