package com.galmenix.android.sdk.module.call;

/**
 * Which doctors a call goes to.
 */
public enum CallType {
    all("all");

    private final String code;

    CallType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
