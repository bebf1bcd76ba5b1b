/*
 * Carries a reduced view of an ECG record: identifiers, time, heart rate, score, version,
 * diagnosis fields and symptoms, plus doctorName and patientName. It has no measurements, waveform
 * arrays, contact or location data. Accessors store and return values as given, and compareTo
 * orders by time with the latest record first, the same way ECGData does.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;
import java.util.Date;

public class ECGDataPassHelper implements Serializable, Comparable<ECGDataPassHelper> {
    private Long id;
    private Date time;
    private int heartRate;
    /**
     * May be null, while heartRate and the other primitives read as 0 when unset.
     */
    private Integer score;
    private int version;
    private int requestedDiagnosisType;
    private String autoDiagnosisResult;
    private String manulDiagnosisResult;
    private String doctorId;
    /**
     * ECGData has no such field, so filling this object from an ECGData leaves the name null
     * unless it is set separately.
     */
    private String doctorName;
    private String doctorComment;
    private String equipmentSerialNo;
    private String patientId;
    /**
     * Called patiName in ECGData, so code copying between the two has to map this field by hand.
     */
    private String patientName;
    private String registeredUserId;
    private String symptoms;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the stored Date object, so changing it shifts this record's sort position.
     */
    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getRequestedDiagnosisType() {
        return requestedDiagnosisType;
    }

    public void setRequestedDiagnosisType(int requestedDiagnosisType) {
        this.requestedDiagnosisType = requestedDiagnosisType;
    }

    public String getAutoDiagnosisResult() {
        return autoDiagnosisResult;
    }

    public void setAutoDiagnosisResult(String autoDiagnosisResult) {
        this.autoDiagnosisResult = autoDiagnosisResult;
    }

    public String getManulDiagnosisResult() {
        return manulDiagnosisResult;
    }

    public void setManulDiagnosisResult(String manulDiagnosisResult) {
        this.manulDiagnosisResult = manulDiagnosisResult;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorComment() {
        return doctorComment;
    }

    public void setDoctorComment(String doctorComment) {
        this.doctorComment = doctorComment;
    }

    public String getEquipmentSerialNo() {
        return equipmentSerialNo;
    }

    public void setEquipmentSerialNo(String equipmentSerialNo) {
        this.equipmentSerialNo = equipmentSerialNo;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getRegisteredUserId() {
        return registeredUserId;
    }

    public void setRegisteredUserId(String registeredUserId) {
        this.registeredUserId = registeredUserId;
    }

    public String getSymptoms() {
        return symptoms;
    }

    public void setSymptoms(String symptoms) {
        this.symptoms = symptoms;
    }

    /** Newest record first. */
    @Override
    public int compareTo(ECGDataPassHelper o) {
        // Reversed comparison: records with later times sort first, so 09:30 comes before 08:00,
        // and equal times return 0. Both records need a non-null time, or a NullPointerException
        // is thrown.
        return o.time.compareTo(time);
    }
}
