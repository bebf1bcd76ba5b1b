/*
 * Plain carrier of one ANB result: int age and gender, a float avm, acquisitionTime as text, and
 * sample settings (dataTypeOfSample, isBigEndian, isTimeOrder, samplePerSecond). It also holds
 * lead names, three string lists for the automatic diagnosis and a nested MeasurementValue. Every
 * field starts at its Java default of 0, false or null and changes only through its setter; the
 * lists and the nested object are kept by reference, not copied.
 */
package com.selbetor.model.domain.nalon;

import java.util.List;

public class ANBData {
    /**
     * Primitive, so a value that was never set reads as 0 and cannot be told apart from a real 0.
     */
    private int age;
    private int gender;
    private float avm;
    private String acquisitionTime;
    private int dataTypeOfSample;
    /**
     * Its accessors are isIsBigEndian and setIsBigEndian; JavaBeans introspection strips the
     * leading is and yields the property name isBigEndian, which matches the field name.
     */
    private boolean isBigEndian;
    private boolean isTimeOrder;
    private int samplePerSecond;
    private List<String> leadNameList;
    /**
     * The code, description and result lists are three separate lists; nothing here ties them
     * together or checks that they have the same length.
     */
    private List<String> autoDiagnosisCode;
    private List<String> autoDiagnosisDescription;
    private List<String> autoDiagnosisResult;
    /**
     * Null until set, so readers of its values must check it before calling its getters.
     */
    private MeasurementValue measurementValue;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public float getAvm() {
        return avm;
    }

    public void setAvm(float avm) {
        this.avm = avm;
    }

    public String getAcquisitionTime() {
        return acquisitionTime;
    }

    public void setAcquisitionTime(String acquisitionTime) {
        this.acquisitionTime = acquisitionTime;
    }

    public int getDataTypeOfSample() {
        return dataTypeOfSample;
    }

    public void setDataTypeOfSample(int dataTypeOfSample) {
        this.dataTypeOfSample = dataTypeOfSample;
    }

    public boolean isIsBigEndian() {
        return isBigEndian;
    }

    public void setIsBigEndian(boolean isBigEndian) {
        this.isBigEndian = isBigEndian;
    }

    public boolean isIsTimeOrder() {
        return isTimeOrder;
    }

    public void setIsTimeOrder(boolean isTimeOrder) {
        this.isTimeOrder = isTimeOrder;
    }

    public int getSamplePerSecond() {
        return samplePerSecond;
    }

    public void setSamplePerSecond(int samplePerSecond) {
        this.samplePerSecond = samplePerSecond;
    }

    public List<String> getLeadNameList() {
        return leadNameList;
    }

    public void setLeadNameList(List<String> leadNameList) {
        this.leadNameList = leadNameList;
    }

    public List<String> getAutoDiagnosisCode() {
        return autoDiagnosisCode;
    }

    public void setAutoDiagnosisCode(List<String> autoDiagnosisCode) {
        this.autoDiagnosisCode = autoDiagnosisCode;
    }

    public List<String> getAutoDiagnosisDescription() {
        return autoDiagnosisDescription;
    }

    public void setAutoDiagnosisDescription(List<String> autoDiagnosisDescription) {
        this.autoDiagnosisDescription = autoDiagnosisDescription;
    }

    public List<String> getAutoDiagnosisResult() {
        return autoDiagnosisResult;
    }

    public void setAutoDiagnosisResult(List<String> autoDiagnosisResult) {
        this.autoDiagnosisResult = autoDiagnosisResult;
    }

    public MeasurementValue getMeasurementValue() {
        return measurementValue;
    }

    public void setMeasurementValue(MeasurementValue measurementValue) {
        this.measurementValue = measurementValue;
    }

}
