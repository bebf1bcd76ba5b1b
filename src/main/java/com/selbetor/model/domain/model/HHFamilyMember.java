/*
 * Links one family member, identified by an ID card number, to HH identifiers and a token, as a
 * serializable bean of plain accessors.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

/**
 * Inherits equals and hashCode from Object, so two instances are equal only when they are the same
 * object, even if every field matches.
 */
public class HHFamilyMember implements Serializable {
    private Long id;
    private String idCardNo;
    private String hhPrimaryId;
    private String hhUserToken;
    private String hhUuid;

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

    public String getHhPrimaryId() {
        return hhPrimaryId;
    }

    public void setHhPrimaryId(String hhPrimaryId) {
        this.hhPrimaryId = hhPrimaryId;
    }

    public String getHhUserToken() {
        return hhUserToken;
    }

    public void setHhUserToken(String hhUserToken) {
        this.hhUserToken = hhUserToken;
    }

    public String getHhUuid() {
        return hhUuid;
    }

    public void setHhUuid(String hhUuid) {
        this.hhUuid = hhUuid;
    }

}
