/*
 * Holds one medical record: the patient's ID card number and name, a creation time, and a nested
 * summary object carrying its own doctor data and medications.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

public class HHMedicalRecord implements Serializable {
    private Long id;
    private String idCardNo;
    /**
     * A primitive long, unlike the Date fields elsewhere, so an unset record reads 0.
     */
    private long createTime;
    private String patientName;
    /**
     * Null until set. Serializing the record also serializes this object and, through it, its
     * doctor data and medications.
     */
    private HHMedicalRecordSummaryData medicRecordSummaryData;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public HHMedicalRecordSummaryData getMedicRecordSummaryData() {
        return medicRecordSummaryData;
    }

    public void setMedicRecordSummaryData(HHMedicalRecordSummaryData medicRecordSummaryData) {
        this.medicRecordSummaryData = medicRecordSummaryData;
    }

}
