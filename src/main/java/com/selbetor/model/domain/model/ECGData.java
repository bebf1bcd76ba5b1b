/*
 * Holds one ECG recording as a plain serializable bean: the capture time and summary measurements,
 * twelve waveform byte arrays, diagnosis text, and patient, device and location details. Every
 * property is a private field with a getter and setter that store and return values as passed,
 * with no validation or copying. The only behavior is the natural ordering in compareTo, which
 * sorts by time with the latest first. Sorting a list of these records, or keeping them in a
 * sorted collection, therefore needs every record's time to be set.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;
import java.util.Date;

public class ECGData implements Serializable, Comparable<ECGData> {
    private Long id;
    /**
     * Drives compareTo, so every record that gets sorted must have this set.
     */
    private Date time;
    private int heartRate;
    /**
     * Boxed, so score can be null, unlike heartRate and the other int fields, which read as 0 when
     * never set.
     */
    private Integer score;
    private int version;
    private int requestedDiagnosisType;
    private int pr;
    private int qrs;
    private int qt;
    private int qtc;
    private int paxis;
    private int qrsaxis;
    private int taxis;
    private float rv5;
    private float sv1;
    /**
     * Stored as its own value: setRv5 and setSv1 do not change it, so whoever fills this record
     * sets all three.
     */
    private float rv5sv1;
    private String fhp;
    private String flp;
    private String fnotch;
    /**
     * The twelve byte-array fields from here through v6 are held by reference. Their getters
     * return the same array, so writing into a returned array changes this record, and any of them
     * may be null.
     */
    private byte[] vI;
    private byte[] vII;
    private byte[] vIII;
    private byte[] aVr;
    private byte[] aVl;
    private byte[] aVf;
    private byte[] v1;
    private byte[] v2;
    private byte[] v3;
    private byte[] v4;
    private byte[] v5;
    private byte[] v6;
    private String autoDiagnosisResult;
    /**
     * Spelled manul here and in its getter and setter, so any code that maps properties by name
     * must use this spelling.
     */
    private String manulDiagnosisResult;
    private String doctorId;
    private String doctorComment;
    private String equipmentSerialNo;
    private String patientId;
    private String registeredUserId;
    private String symptoms;
    private String cellphone;
    /**
     * Named patiName here, while ECGDataPassHelper uses patientName, so copying between the two
     * cannot rely on matching property names.
     */
    private String patiName;
    private String address;
    private String agencyId;
    /**
     * Primitive doubles: a record whose location was never set reads as 0.0 for both rather than
     * as absent.
     */
    private double latitude;
    private double longitude;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the stored Date itself. Changing it afterwards also changes where this record sorts,
     * which can disorder a sorted collection already holding it.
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

    public int getPr() {
        return pr;
    }

    public void setPr(int pr) {
        this.pr = pr;
    }

    public int getQrs() {
        return qrs;
    }

    public void setQrs(int qrs) {
        this.qrs = qrs;
    }

    public int getQt() {
        return qt;
    }

    public void setQt(int qt) {
        this.qt = qt;
    }

    public int getQtc() {
        return qtc;
    }

    public void setQtc(int qtc) {
        this.qtc = qtc;
    }

    public int getPaxis() {
        return paxis;
    }

    public void setPaxis(int paxis) {
        this.paxis = paxis;
    }

    public int getQrsaxis() {
        return qrsaxis;
    }

    public void setQrsaxis(int qrsaxis) {
        this.qrsaxis = qrsaxis;
    }

    public int getTaxis() {
        return taxis;
    }

    public void setTaxis(int taxis) {
        this.taxis = taxis;
    }

    public float getRv5() {
        return rv5;
    }

    public void setRv5(float rv5) {
        this.rv5 = rv5;
    }

    public float getSv1() {
        return sv1;
    }

    public void setSv1(float sv1) {
        this.sv1 = sv1;
    }

    public float getRv5sv1() {
        return rv5sv1;
    }

    public void setRv5sv1(float rv5sv1) {
        this.rv5sv1 = rv5sv1;
    }

    public String getFhp() {
        return fhp;
    }

    public void setFhp(String fhp) {
        this.fhp = fhp;
    }

    public String getFlp() {
        return flp;
    }

    public void setFlp(String flp) {
        this.flp = flp;
    }

    public String getFnotch() {
        return fnotch;
    }

    public void setFnotch(String fnotch) {
        this.fnotch = fnotch;
    }

    public byte[] getvI() {
        return vI;
    }

    public void setvI(byte[] vI) {
        this.vI = vI;
    }

    public byte[] getvII() {
        return vII;
    }

    public void setvII(byte[] vII) {
        this.vII = vII;
    }

    public byte[] getvIII() {
        return vIII;
    }

    public void setvIII(byte[] vIII) {
        this.vIII = vIII;
    }

    public byte[] getaVr() {
        return aVr;
    }

    public void setaVr(byte[] aVr) {
        this.aVr = aVr;
    }

    public byte[] getaVl() {
        return aVl;
    }

    public void setaVl(byte[] aVl) {
        this.aVl = aVl;
    }

    public byte[] getaVf() {
        return aVf;
    }

    public void setaVf(byte[] aVf) {
        this.aVf = aVf;
    }

    public byte[] getV1() {
        return v1;
    }

    public void setV1(byte[] v1) {
        this.v1 = v1;
    }

    public byte[] getV2() {
        return v2;
    }

    public void setV2(byte[] v2) {
        this.v2 = v2;
    }

    public byte[] getV3() {
        return v3;
    }

    public void setV3(byte[] v3) {
        this.v3 = v3;
    }

    public byte[] getV4() {
        return v4;
    }

    public void setV4(byte[] v4) {
        this.v4 = v4;
    }

    public byte[] getV5() {
        return v5;
    }

    public void setV5(byte[] v5) {
        this.v5 = v5;
    }

    public byte[] getV6() {
        return v6;
    }

    public void setV6(byte[] v6) {
        this.v6 = v6;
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

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getPatiName() {
        return patiName;
    }

    public void setPatiName(String patiName) {
        this.patiName = patiName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Newest record first. */
    @Override
    public int compareTo(ECGData o) {
        // The arguments are reversed: o.time is compared to this.time, so a later time gives a
        // negative result and sorts first. For example, with this at 11:00 and o at 10:00, 10:00
        // compared to 11:00 is negative, placing the 11:00 record ahead. Equal times return 0, so
        // a sorted set keeps only one of two records with the same instant. A null time on either
        // side throws NullPointerException.
        return o.time.compareTo(time);
    }
}
