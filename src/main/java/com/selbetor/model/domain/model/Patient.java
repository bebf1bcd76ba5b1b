/*
 * Describes one patient record as a serializable bean of identity, contact, body and medical
 * fields, plus two emergency contacts. Identity for equals and hashCode comes from the ID card
 * number alone. The natural ordering sorts by id first and falls back to the card number, so
 * equality and ordering look at different fields of the same object.
 */
package com.selbetor.model.domain.model;

import com.selbetor.model.domain.enumutil.BloodType;
import com.selbetor.model.domain.enumutil.Gender;
import java.io.Serializable;
import java.util.Date;

public class Patient implements Serializable, Comparable<Patient> {
    private Long id;
    private String name;
    private String nickName;
    private String username;
    private String idCardNo;
    private String cellPhone;
    private String medicalHistory;
    private String registeredUserIdCardNo;
    /**
     * height, weight and heartBeatRate are primitives, so an unset value reads as 0, and this
     * class applies no range or unit checks.
     */
    private int height;
    private int weight;
    private int heartBeatRate;
    private Gender gender;
    private BloodType bloodType;
    private Date dateOfBirth;
    private Date createTime;
    private Date updateTime;
    private ContactPerson emergencyContact;
    private ContactPerson emergencyContact1;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    /**
     * Changing the card number changes equals and hashCode. A patient already inside a hash-based
     * set, such as a RegisteredUser's patients if that set is hash-based, should be removed before
     * this call and re-added afterwards.
     */
    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getMedicalHistory() {
        return medicalHistory;
    }

    public void setMedicalHistory(String medicalHistory) {
        this.medicalHistory = medicalHistory;
    }

    public String getRegisteredUserIdCardNo() {
        return registeredUserIdCardNo;
    }

    public void setRegisteredUserIdCardNo(String registeredUserIdCardNo) {
        this.registeredUserIdCardNo = registeredUserIdCardNo;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeartBeatRate() {
        return heartBeatRate;
    }

    public void setHeartBeatRate(int heartBeatRate) {
        this.heartBeatRate = heartBeatRate;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public BloodType getBloodType() {
        return bloodType;
    }

    public void setBloodType(BloodType bloodType) {
        this.bloodType = bloodType;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public ContactPerson getEmergencyContact() {
        return emergencyContact;
    }

    public void setEmergencyContact(ContactPerson emergencyContact) {
        this.emergencyContact = emergencyContact;
    }

    public ContactPerson getEmergencyContact1() {
        return emergencyContact1;
    }

    public void setEmergencyContact1(ContactPerson emergencyContact1) {
        this.emergencyContact1 = emergencyContact1;
    }

    /** A member is the person of its ID card number. */
    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null card number into the text null, so two patients without a
        // card number are equal to each other.
        return o instanceof Patient && String.valueOf(idCardNo).equals(String.valueOf(((Patient) o).idCardNo));
    }

    @Override
    public int hashCode() {
        // Uses the same String.valueOf form as equals, so equal patients, including two with a
        // null card number, share a hash code.
        return String.valueOf(idCardNo).hashCode();
    }

    /** Members in the order they were created on the server. */
    @Override
    public int compareTo(Patient o) {
        // A null id is mapped to Long.MAX_VALUE, so unsaved patients sort after every saved one.
        // For ids 5 and null, Long.compare(5, MAX_VALUE) is negative, so id 5 comes first.
        int c = Long.compare(id == null ? Long.MAX_VALUE : id, o.id == null ? Long.MAX_VALUE : o.id);
        // Ties on id, including two null ids, fall back to the card number text, so cards A and B
        // with no ids order A before B. A zero result needs both the id and the card number to
        // match.
        return c != 0 ? c : String.valueOf(idCardNo).compareTo(String.valueOf(o.idCardNo));
    }
}
