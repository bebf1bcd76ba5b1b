/*
 * ABO blood groups only; no Rh factor is represented.
 */
package com.selbetor.model.domain.enumutil;

public enum BloodType {
    A, B, AB, O
}
