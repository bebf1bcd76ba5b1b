/*
 * Holds an uploaded photo as raw bytes with a description, linked to its patient by the numeric
 * patientId rather than by ID card number as PatientPhoto is. The photo array is stored and
 * returned by reference and never copied.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

public class PatientUploadPhoto implements Serializable {
    private Long id;
    private Long patientId;
    private String description;
    private byte[] photo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPatientId() {
        return patientId;
    }

    public void setPatientId(Long patientId) {
        this.patientId = patientId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

}
