/*
 * Scans the devices that UsbManager currently lists and wraps each CP210x, matched by vendor and
 * product id, in a new driver. The prober keeps no state, so one shared instance serves all
 * callers.
 */
package com.selbetor.ecgvideo.usbutil;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the attached USB serial adapters that a driver here supports: Silicon Labs CP210x.
 */
public class UsbSerialProber {

    private static final int VENDOR_SILABS = 0x10C4;
    private static final int CP210X = 0xEA60;
    private static final int CP210X_2 = 0xEA61;

    private static final UsbSerialProber DEFAULT_PROBER = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT_PROBER;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            int productId = device.getProductId();
            if (device.getVendorId() == VENDOR_SILABS
                    && (productId == CP210X || productId == CP210X_2)) {
                drivers.add(new Cp210xSerialDriver(device));
            }
        }
        // Empty when nothing matches; other adapters are skipped.
        return drivers;
    }
}
