/*
 * One drug line of a drug card, with helpers for its display text.
 */
package com.galmenix.android.sdk.module.card.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One drug of a drug card.
 */
public class Medication implements Serializable {
    public String name;
    public String specifications;
    public int count;
    public String unit;
    public String remark;
    public boolean rx;

    /** Name and specification. */
    public String namePro() {
        // Empty or null specifications give the name alone.
        return TextUtils.isEmpty(specifications) ? name : name + " " + specifications;
    }

    public String getCountStr() {
        // A count of zero or less shows nothing. Otherwise 3 with unit "盒" gives "x3盒", and a null
        // unit gives "x3".
        if (count <= 0) return "";
        return "x" + count + (unit == null ? "" : unit);
    }

    public String getRemark() {
        return remark;
    }
}
