/*
 * Bare constants naming how ECG data was diagnosed, with no labels or lookup.
 */
package com.selbetor.model.domain.enumutil;

public enum ECGDataDiagnosisType {
    auto,
    manual,
    uploaded,
    none,
    rescue,
    libang,
    nalong,
    karola
}
