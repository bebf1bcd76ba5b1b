/*
 * Empty class: AnalysisRestingEcgsRequest holds it as its patient field.
 */
package com.selbetor.model.domain.nalon;

public class AnalysisRestingEcgsRequestPatient {
}
