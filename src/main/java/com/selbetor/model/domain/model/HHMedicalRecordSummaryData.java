/*
 * Groups the text sections of a medical record summary, eight free-text strings, with the doctor
 * data and a set of medications. Each accessor stores or returns its value unchanged. No field is
 * checked, trimmed or required, so any of them may be null.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;
import java.util.Set;

public class HHMedicalRecordSummaryData implements Serializable {
    private String allergy;
    private String diagnose;
    private String diseaseDescn;
    private String famHis;
    private String mainSuit;
    private String pastHis;
    private String restSuggest;
    private String summary;
    /**
     * Held by reference, so one HHMedicalRecordDoctorData object may be shared by several
     * summaries, and edits through one are seen by all.
     */
    private HHMedicalRecordDoctorData medicalRecordDoctorData;
    /**
     * HHMedication does not override equals or hashCode, so a hash-based set keeps two medications
     * with the same name and remark as separate entries. The set itself is null until
     * setMedications is called.
     */
    private Set<HHMedication> medications;

    public String getAllergy() {
        return allergy;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public String getDiseaseDescn() {
        return diseaseDescn;
    }

    public void setDiseaseDescn(String diseaseDescn) {
        this.diseaseDescn = diseaseDescn;
    }

    public String getFamHis() {
        return famHis;
    }

    public void setFamHis(String famHis) {
        this.famHis = famHis;
    }

    public String getMainSuit() {
        return mainSuit;
    }

    public void setMainSuit(String mainSuit) {
        this.mainSuit = mainSuit;
    }

    public String getPastHis() {
        return pastHis;
    }

    public void setPastHis(String pastHis) {
        this.pastHis = pastHis;
    }

    public String getRestSuggest() {
        return restSuggest;
    }

    public void setRestSuggest(String restSuggest) {
        this.restSuggest = restSuggest;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public HHMedicalRecordDoctorData getMedicalRecordDoctorData() {
        return medicalRecordDoctorData;
    }

    public void setMedicalRecordDoctorData(HHMedicalRecordDoctorData medicalRecordDoctorData) {
        this.medicalRecordDoctorData = medicalRecordDoctorData;
    }

    public Set<HHMedication> getMedications() {
        return medications;
    }

    public void setMedications(Set<HHMedication> medications) {
        this.medications = medications;
    }

}
