/*
 * Drives a single-port CP210x adapter through Android's USB host API. open claims interface 0,
 * picks its bulk endpoints and enables the UART with DTR and RTS raised; setParameters sends the
 * baud rate and line format; read and write are bulk transfers. Every control request goes through
 * control(), which addresses the interface and turns a failed transfer into an IOException. open
 * must succeed before any other port call, because the connection field is set there.
 */
package com.selbetor.ecgvideo.usbutil;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Silicon Labs CP210x USB to UART bridge with one port: the UART is set up by vendor control
 * requests to interface 0, and the data travels over that interface's bulk endpoints.
 */
public class Cp210xSerialDriver implements UsbSerialDriver {

    /** Host to device, vendor request, to an interface. */
    private static final int REQTYPE_HOST_TO_INTERFACE = 0x41;
    /**
     * Vendor request codes, sent as bRequest by control().
     */
    private static final int IFC_ENABLE = 0x00;
    private static final int SET_LINE_CTL = 0x03;
    private static final int SET_MHS = 0x07;
    private static final int SET_BAUDRATE = 0x1E;
    /**
     * Values for IFC_ENABLE's wValue: 1 enables the UART, 0 disables it.
     */
    private static final int UART_ENABLE = 0x0001;
    private static final int UART_DISABLE = 0x0000;
    /** DTR and RTS on, with both of their write masks. */
    private static final int DTR_RTS_ON = 0x0303;
    /**
     * Milliseconds allowed for each control transfer.
     */
    private static final int CONTROL_TIMEOUT = 5000;

    private final UsbDevice device;
    private final List<UsbSerialPort> ports;

    public Cp210xSerialDriver(UsbDevice device) {
        this.device = device;
        // One port object is made per driver, so repeated getPorts calls return the same port.
        ports = Collections.<UsbSerialPort>singletonList(new Cp210xSerialPort());
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return ports;
    }

    private class Cp210xSerialPort implements UsbSerialPort {
        private UsbDeviceConnection connection;
        private UsbInterface usbInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            usbInterface = device.getInterface(0);
            // Passing true lets Android detach a kernel driver bound to the interface.
            if (!connection.claimInterface(usbInterface, true)) {
                throw new IOException("Could not claim the CP210x interface");
            }
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                // Only bulk endpoints count; if several share a direction, the last one found is
                // kept.
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        readEndpoint = endpoint;
                    } else {
                        writeEndpoint = endpoint;
                    }
                }
            }
            if (readEndpoint == null || writeEndpoint == null) {
                throw new IOException("The CP210x interface has no bulk endpoints");
            }
            // Stored only after both endpoints are found, so a failed open leaves the connection
            // unset.
            this.connection = connection;
            control(IFC_ENABLE, UART_ENABLE, null);
            control(SET_MHS, DTR_RTS_ON, null);
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // Little-endian 32-bit rate: 460800 = 0x00070800 gives the bytes 00 08 07 00.
            byte[] rate = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
                    (byte) (baudRate >> 24)};
            control(SET_BAUDRATE, 0, rate);
            // Packs the line format into wValue: 8 data bits, no parity and 1 stop bit give
            // 0x0800.
            control(SET_LINE_CTL, dataBits << 8 | parity << 4 | stopBits, null);
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) {
            // bulkTransfer answers -1 when nothing came within the timeout.
            return Math.max(connection.bulkTransfer(readEndpoint, dest, dest.length, timeoutMillis), 0);
        }

        @Override
        public void write(byte[] src, int timeoutMillis) throws IOException {
            if (connection.bulkTransfer(writeEndpoint, src, src.length, timeoutMillis) < 0) {
                throw new IOException("CP210x write failed");
            }
        }

        @Override
        public void close() throws IOException {
            try {
                // The finally releases the interface and closes the connection even if disabling
                // the UART fails.
                control(IFC_ENABLE, UART_DISABLE, null);
            } finally {
                connection.releaseInterface(usbInterface);
                connection.close();
            }
        }

        private void control(int request, int value, byte[] data) throws IOException {
            // Requests with no payload send zero bytes; the interface id goes in wIndex.
            int length = data == null ? 0 : data.length;
            if (connection.controlTransfer(REQTYPE_HOST_TO_INTERFACE, request, value,
                    usbInterface.getId(), data, length, CONTROL_TIMEOUT) < 0) {
                throw new IOException("CP210x request " + request + " failed");
            }
        }
    }
}
