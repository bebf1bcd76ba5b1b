/*
 * Plain record of three Long ids, its own plus ecgDataId and thirdPartyId, and a docSignature byte
 * array kept by reference; unlike RegisteredUserPhoto or ThirdAgency, it is not Serializable.
 */
package com.selbetor.model.domain.model;

public class ThirdPartyCheckResult {
    private Long id;
    private Long ecgDataId;
    private Long thirdPartyId;
    private byte[] docSignature;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEcgDataId() {
        return ecgDataId;
    }

    public void setEcgDataId(Long ecgDataId) {
        this.ecgDataId = ecgDataId;
    }

    public Long getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(Long thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public byte[] getDocSignature() {
        return docSignature;
    }

    public void setDocSignature(byte[] docSignature) {
        this.docSignature = docSignature;
    }

}
