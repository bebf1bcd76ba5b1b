/*
 * A person's name, phone number and relationship as free-text strings; Serializable, so it can be
 * passed in an Intent or Bundle.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

public class ContactPerson implements Serializable {
    private String name;
    private String phoneNumber;
    /**
     * relationship is free text, not an enum, so its values are not checked.
     */
    private String relationship;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

}
