/*
 * A Serializable record with one getter and one setter for each field and no checks on the values.
 * Its only behavior is compareTo, which orders records by time in descending order, so sorting a
 * list of them puts the newest first.
 */
package com.selbetor.ecgvideo.dao;

import java.io.Serializable;

public class ECGDataLong implements Serializable, Comparable<ECGDataLong> {
    /**
     * This is the only field compareTo reads; the class fixes no unit for it.
     */
    private long time;
    private String patientId;
    private String registeredUserId;
    private String autoDiagnosisResult;
    private int ecgdata_id;
    private int heartRate;
    private int totalTime;
    private int saveFileType;
    private int h24_leadName;
    private String h24_path;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getRegisteredUserId() {
        return registeredUserId;
    }

    public void setRegisteredUserId(String registeredUserId) {
        this.registeredUserId = registeredUserId;
    }

    public String getAutoDiagnosisResult() {
        return autoDiagnosisResult;
    }

    public void setAutoDiagnosisResult(String autoDiagnosisResult) {
        this.autoDiagnosisResult = autoDiagnosisResult;
    }

    public int getEcgdata_id() {
        return ecgdata_id;
    }

    public void setEcgdata_id(int ecgdata_id) {
        this.ecgdata_id = ecgdata_id;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getSaveFileType() {
        return saveFileType;
    }

    public void setSaveFileType(int saveFileType) {
        this.saveFileType = saveFileType;
    }

    public int getH24_leadName() {
        return h24_leadName;
    }

    public void setH24_leadName(int h24_leadName) {
        this.h24_leadName = h24_leadName;
    }

    public String getH24_path() {
        return h24_path;
    }

    public void setH24_path(String h24_path) {
        this.h24_path = h24_path;
    }

    /** Newest recording first. */
    @Override
    public int compareTo(ECGDataLong o) {
        // The arguments are swapped from natural order. For times 200 and 100, the record at 200
        // gets compare(100, 200) = -1 and sorts first. Long.compare also avoids the overflow that
        // subtracting two longs and casting to int could cause. Equal times give 0, so their
        // relative order is left to the sort.
        return Long.compare(o.time, time);
    }
}
