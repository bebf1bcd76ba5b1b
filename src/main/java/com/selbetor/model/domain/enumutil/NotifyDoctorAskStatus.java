/*
 * Two-state flag, ASK or UNASK, with no labels or lookup.
 */
package com.selbetor.model.domain.enumutil;

/**
 * Defined: NotifyDoctorAskStatus
 *
 */
public enum NotifyDoctorAskStatus{
    ASK,UNASK
}
