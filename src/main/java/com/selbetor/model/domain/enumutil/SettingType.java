/*
 * Names the value types a setting can hold, matching Java type names.
 */
package com.selbetor.model.domain.enumutil;

public enum SettingType {
    Integer,
    Long,
    Float,
    Double,
    String,
    Boolean,
    Short,
    Byte
}
