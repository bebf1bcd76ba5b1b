/*
 * Whether an activation code is used or unused, with a display label through NamedObject.
 */
package com.selbetor.model.domain.enumutil;

import com.selbetor.model.domain.interfaceutil.NamedObject;

public enum HHActivationCodeStatus implements NamedObject {
    used("已使用"),
    unUsed("未使用");

    private String text;

    HHActivationCodeStatus(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * getStatus("used") returns used; any other spelling, including "Used" or null, makes valueOf
     * throw, the catch swallows it, and the result is null.
     */
    public static HHActivationCodeStatus getStatus(String name) {
        HHActivationCodeStatus status = null;
        try {
            status = HHActivationCodeStatus.valueOf(name);
        } catch (Exception ex) {
        }
        return status;
    }
}
