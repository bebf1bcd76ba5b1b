/*
 * Holds three raw strings: a creation time, a URL and a heart rate. They are kept as text with no
 * parsing, and unlike most classes in this package the class is not Serializable.
 */
package com.selbetor.model.domain.model;

public class HHData {
    private String createTime;
    private String ecgUrl;
    private String hr;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEcgUrl() {
        return ecgUrl;
    }

    public void setEcgUrl(String ecgUrl) {
        this.ecgUrl = ecgUrl;
    }

    public String getHr() {
        return hr;
    }

    public void setHr(String hr) {
        this.hr = hr;
    }

}
