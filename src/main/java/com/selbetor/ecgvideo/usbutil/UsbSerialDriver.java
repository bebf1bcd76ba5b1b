package com.selbetor.ecgvideo.usbutil;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * Driver of one attached USB serial adapter.
 */
public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
