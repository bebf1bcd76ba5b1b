package com.selbetor.ecgvideo.usbutil;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a USB serial adapter.
 */
public interface UsbSerialPort {
    /** Line-control codes of setParameters. */
    int STOPBITS_1 = 0;
    int PARITY_NONE = 0;

    /** Claims the port's interface on the connection and enables the UART. */
    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /**
     * Waits at most timeoutMillis for data.
     *
     * @return the number of bytes read into dest, 0 when none came
     */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    void write(byte[] src, int timeoutMillis) throws IOException;

    /** Disables the UART, releases the interface and closes the connection. */
    void close() throws IOException;
}
