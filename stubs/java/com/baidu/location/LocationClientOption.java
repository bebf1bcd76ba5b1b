package com.baidu.location;

/**
 * Stand-in for Baidu's location options (a location service that can't be had here): the options
 * are kept; the stand-in client delivers the same fix whatever they say.
 */
public class LocationClientOption {

    private String coorType;
    private int scanSpan;
    private boolean needAddress;
    private boolean openGps;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
