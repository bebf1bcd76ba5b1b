/*
 * Holds a registered user account as a serializable bean: identity and login fields, a separate
 * easemob user name and password, a registration type, an enabled flag, gender, birth date, one
 * ECGDevice, one emergency contact and a set of Patient records. Accessors only store and return
 * values, and no field is validated or copied here.
 */
package com.selbetor.model.domain.model;

import com.selbetor.model.domain.enumutil.Gender;
import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class RegisteredUser implements Serializable {
    private Long id;
    private String idCardNo;
    private String name;
    private String username;
    private String cellPhone;
    private String password;
    private String address;
    private String easemobUserName;
    private String easemobPassword;
    private int regType;
    /**
     * Defaults to false, so a user built without calling setEnabled(true) reads as disabled
     * through isEnabled.
     */
    private boolean enabled;
    private Gender gender;
    private Date dateOfBirth;
    /**
     * One device per user. Serializing the user also serializes this ECGDevice and its agency set.
     */
    private ECGDevice device;
    private ContactPerson emergencyContact;
    /**
     * Membership follows Patient.equals, which compares only ID card numbers. In a hash-based set,
     * adding a second patient with the same card number, or two patients with none, keeps just one
     * of them.
     */
    private Set<Patient> patients;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEasemobUserName() {
        return easemobUserName;
    }

    public void setEasemobUserName(String easemobUserName) {
        this.easemobUserName = easemobUserName;
    }

    public String getEasemobPassword() {
        return easemobPassword;
    }

    public void setEasemobPassword(String easemobPassword) {
        this.easemobPassword = easemobPassword;
    }

    public int getRegType() {
        return regType;
    }

    public void setRegType(int regType) {
        this.regType = regType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public ECGDevice getDevice() {
        return device;
    }

    public void setDevice(ECGDevice device) {
        this.device = device;
    }

    public ContactPerson getEmergencyContact() {
        return emergencyContact;
    }

    public void setEmergencyContact(ContactPerson emergencyContact) {
        this.emergencyContact = emergencyContact;
    }

    public Set<Patient> getPatients() {
        return patients;
    }

    public void setPatients(Set<Patient> patients) {
        this.patients = patients;
    }

}
