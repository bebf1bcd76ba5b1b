package com.selbetor.model.domain.enumutil;

/**
 * Defined: Gender.
 */
public enum Gender {
    /**
    *    Male
    */
    male,
    /**
    *    Female
    */
    female
}
