/*
 * Card states used, unUsed and locked, each labelled through NamedObject.
 */
package com.selbetor.model.domain.enumutil;

import com.selbetor.model.domain.interfaceutil.NamedObject;

public enum HHCardStatus implements NamedObject {
    used("已使用"),
    unUsed("未使用"),
    locked("锁定");

    private String text;

    HHCardStatus(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * Parses a stored name; valueOf's exception for null or unmatched input is discarded, which
     * leaves the null default.
     */
    public static HHCardStatus getStatus(String name) {
        HHCardStatus status = null;
        try {
            status = HHCardStatus.valueOf(name);
        } catch (Exception ex) {
        }
        return status;
    }
}
