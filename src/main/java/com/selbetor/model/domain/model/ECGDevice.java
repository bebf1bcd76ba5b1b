/*
 * Describes one ECG device as a serializable bean: its identifiers, model, SIM and provider
 * details, a video-service flag, a status value, and the set of ThirdAgency entries linked to it.
 * Accessors store and return values unchanged.
 */
package com.selbetor.model.domain.model;

import com.selbetor.model.domain.enumutil.ECGDeviceStatus;
import java.io.Serializable;
import java.util.Set;

public class ECGDevice implements Serializable {
    private Long id;
    private String serialNo;
    private String imei;
    private String model;
    private String simCardNo;
    private String wireServiceProvider;
    private String macAddr;
    /**
     * A primitive that defaults to false, read through getSellWithVideoService.
     */
    private boolean sellWithVideoService;
    private ECGDeviceStatus status;
    /**
     * Null until setAgencySet is called. Java serialization of a device also writes this set, so
     * both the set and every element in it must be serializable.
     */
    private Set<ThirdAgency> agencySet;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSimCardNo() {
        return simCardNo;
    }

    public void setSimCardNo(String simCardNo) {
        this.simCardNo = simCardNo;
    }

    public String getWireServiceProvider() {
        return wireServiceProvider;
    }

    public void setWireServiceProvider(String wireServiceProvider) {
        this.wireServiceProvider = wireServiceProvider;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public boolean getSellWithVideoService() {
        return sellWithVideoService;
    }

    public void setSellWithVideoService(boolean sellWithVideoService) {
        this.sellWithVideoService = sellWithVideoService;
    }

    public ECGDeviceStatus getStatus() {
        return status;
    }

    public void setStatus(ECGDeviceStatus status) {
        this.status = status;
    }

    public Set<ThirdAgency> getAgencySet() {
        return agencySet;
    }

    public void setAgencySet(Set<ThirdAgency> agencySet) {
        this.agencySet = agencySet;
    }

}
