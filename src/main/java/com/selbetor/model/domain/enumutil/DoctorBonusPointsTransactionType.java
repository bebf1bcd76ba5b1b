/*
 * Two doctor bonus-point transaction kinds, each with a display label returned through
 * NamedObject's getText.
 */
package com.selbetor.model.domain.enumutil;

import com.selbetor.model.domain.interfaceutil.NamedObject;

public enum DoctorBonusPointsTransactionType implements NamedObject {
    bonus("奖励"),
    cashOut("兑换");

    private String text;

    private DoctorBonusPointsTransactionType(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * Case-sensitive name lookup, so getType("cashOut") returns cashOut; a null or unknown name
     * makes valueOf throw, and the catch turns that into null.
     */
    public static DoctorBonusPointsTransactionType getType(String name) {
        try {
            return DoctorBonusPointsTransactionType.valueOf(name);
        } catch (Exception ex) {
            return null;
        }
    }
}
