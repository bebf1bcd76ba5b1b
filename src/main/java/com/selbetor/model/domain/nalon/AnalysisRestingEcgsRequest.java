/*
 * Request body of three fields: an int fileFormatType, a fileUrl string and an
 * AnalysisRestingEcgsRequestPatient, each held as set with no checks.
 */
package com.selbetor.model.domain.nalon;

public class AnalysisRestingEcgsRequest {
    /**
     * Primitive int, so a format that was never set reads as 0.
     */
    private int fileFormatType;
    private String fileUrl;
    private AnalysisRestingEcgsRequestPatient patient;

    public int getFileFormatType() {
        return fileFormatType;
    }

    public void setFileFormatType(int fileFormatType) {
        this.fileFormatType = fileFormatType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public AnalysisRestingEcgsRequestPatient getPatient() {
        return patient;
    }

    public void setPatient(AnalysisRestingEcgsRequestPatient patient) {
        this.patient = patient;
    }

}
