/*
 * Holds an HH account record: identifiers, a token, the owning registered user's id, a package id,
 * an account type, three dates and a set of HHFamilyMember entries. Accessors only store and
 * return values; nothing here relates the dates to each other or checks expiry.
 */
package com.selbetor.model.domain.model;

import com.selbetor.model.domain.enumutil.HHAccountType;
import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class HHAccount implements Serializable {
    private Long id;
    private String hhId;
    private String userToken;
    private String registeredUserId;
    /**
     * Boxed, so a missing package is null rather than 0.
     */
    private Integer packageId;
    private HHAccountType accountType;
    /**
     * start, expiredDate and hhExpiredDate are independent fields, and none is derived from
     * another. The getters return the stored Date objects themselves, so later changes to those
     * objects show up here.
     */
    private Date start;
    private Date expiredDate;
    private Date hhExpiredDate;
    /**
     * HHFamilyMember does not override equals or hashCode. In a hash-based set, two members with
     * identical fields therefore still count as two entries.
     */
    private Set<HHFamilyMember> familyMembers;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHhId() {
        return hhId;
    }

    public void setHhId(String hhId) {
        this.hhId = hhId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getRegisteredUserId() {
        return registeredUserId;
    }

    public void setRegisteredUserId(String registeredUserId) {
        this.registeredUserId = registeredUserId;
    }

    public Integer getPackageId() {
        return packageId;
    }

    public void setPackageId(Integer packageId) {
        this.packageId = packageId;
    }

    public HHAccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(HHAccountType accountType) {
        this.accountType = accountType;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public Date getHhExpiredDate() {
        return hhExpiredDate;
    }

    public void setHhExpiredDate(Date hhExpiredDate) {
        this.hhExpiredDate = hhExpiredDate;
    }

    public Set<HHFamilyMember> getFamilyMembers() {
        return familyMembers;
    }

    public void setFamilyMembers(Set<HHFamilyMember> familyMembers) {
        this.familyMembers = familyMembers;
    }

}
