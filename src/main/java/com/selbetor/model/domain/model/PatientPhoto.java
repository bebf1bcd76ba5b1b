/*
 * Pairs a photo's raw bytes with an ID card number and an id. The getter returns the stored array
 * itself, so edits to that array change this object.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

public class PatientPhoto implements Serializable {
    private Long id;
    private String idCardNo;
    private byte[] photo;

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

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

}
