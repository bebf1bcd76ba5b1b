/*
 * Single-constant enum pairing a display text with the key that SelbeTorSms's sign digest appends
 * after the formatted date.
 */
package com.selbetor.model.domain.enumutil;

import com.selbetor.model.domain.interfaceutil.NamedObject;

/** The company's apps; the key signs this app's SMS requests. */
public enum AppType implements NamedObject {
    anInstantCadiac("即时心电", "ecgvideo-sms-sign");

    private final String text;
    private final String appKey;

    AppType(String text, String appKey) {
        this.text = text;
        this.appKey = appKey;
    }

    @Override
    public String getText() {
        return text;
    }

    public String getAppKey() {
        return appKey;
    }
}
