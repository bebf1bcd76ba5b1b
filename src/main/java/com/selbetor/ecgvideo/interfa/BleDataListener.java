package com.selbetor.ecgvideo.interfa;

/**
 * Receives the samples that BleConnectThread assembles from the BLE device's notifications.
 */
public interface BleDataListener {
    /**
     * @param ecgData        I, II, III, aVR, aVL, aVF, V1..V6 at 10485.76 counts per mV
     * @param leadOffs       electrode flags of the last status packet, true = off
     * @param d2dRollingTime hex of the status packet's bytes 7 and 8
     */
    void getBleData(int[] ecgData, boolean[] leadOffs, String d2dRollingTime);
}
