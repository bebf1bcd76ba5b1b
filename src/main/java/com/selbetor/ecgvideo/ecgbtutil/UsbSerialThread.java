package com.selbetor.ecgvideo.ecgbtutil;

import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.os.Message;

import com.selbetor.ecgvideo.usbutil.UsbSerialPort;
import com.selbetor.ecgvideo.utils.PreferUtils;

import java.io.IOException;
import java.util.Arrays;

/**
 * Owns one device session over a USB serial adapter: the handshake and stream of
 * BTConnectStreamThread's first connection on a UsbSerialPort, with the same Handler messages.
 * A cable has no stalled radio link to reconnect; detaching ends the screen instead.
 */
public class UsbSerialThread extends Thread {

    /** A 33-byte frame at 500 Hz is 16.5 kB/s, 165 kbit/s on the line. */
    private static final int BAUD_RATE = 460800;
    private static final int BUF_SIZE = 12000;
    private static final int WRITE_TIMEOUT = 100;
    /** Each empty read waits this long, as the Bluetooth loop sleeps 16 ms between polls. */
    private static final int READ_TIMEOUT = 16;

    private static final int DRAW_ECG_WAVE = 1000;
    private static final int BT_CONNECT_FAILED = 997;
    private static final int BT_CONNECTED = 996;
    private static final int BT_SEND_MSG_FAILED = 993;
    private static final int BT_CONNECT_CHECK_START = 990;

    private final UsbDeviceConnection connection;
    private final UsbSerialPort port;
    private final Handler handler;
    private final EcgDataParser24 ecgParser24;
    private volatile boolean isTestEcgStop = false;

    public UsbSerialThread(UsbDeviceConnection connection, UsbSerialPort port, Handler handler,
                           EcgDataParser24.EcgDataGetListener mEcgDataGetListener) {
        ecgParser24 = new EcgDataParser24(mEcgDataGetListener);
        ecgParser24.EcgDataParserInit();
        this.connection = connection;
        this.port = port;
        this.handler = handler;
    }

    /**
     * Ends the session: the thread sends the stop command, drains the port and closes it, so the
     * port is only ever used from the thread.
     */
    public void stopSerial() {
        isTestEcgStop = true;
    }

    @Override
    public void run() {
        try {
            port.open(connection);
            port.setParameters(BAUD_RATE, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
        } catch (IOException e) {
            e.printStackTrace();
            sendFailed(BTConnectStreamThread.TIPS);
            return;
        }
        byte[] buffer = new byte[BUF_SIZE];
        try {
            handler.sendEmptyMessage(BT_CONNECTED);
            PreferUtils.getIntance().setTempSerialNo("");
            write(EcgDataParser24.PackEcgDeviceInfoCmd());
            sleep(260);
            int len = port.read(buffer, READ_TIMEOUT);
            if (!ecgParser24.EcgParserCMDInfo(Arrays.copyOf(buffer, len))) {
                sendFailed(BTConnectStreamThread.TIPS);
                return;
            }
            handler.sendEmptyMessage(DRAW_ECG_WAVE);
            // Whatever answers the check command is read and discarded.
            write(EcgDataParser24.PackEcgDeviceCheck());
            sleep(100);
            port.read(buffer, READ_TIMEOUT);
            sleep(20);
            handler.sendEmptyMessage(BT_CONNECT_CHECK_START);
            ecgParser24.setModle();
            while (!isTestEcgStop) {
                len = port.read(buffer, READ_TIMEOUT);
                if (len > 0) {
                    ecgParser24.EcgParserPacket(buffer, len);
                }
            }
            // As BTConnectStreamThread.stopBlueTooth: stop, then drain, repeating the stop.
            write(EcgDataParser24.PackEcgDeviceStop());
            sleep(4);
            while (port.read(buffer, READ_TIMEOUT) > 0) {
                write(EcgDataParser24.PackEcgDeviceStop());
                sleep(2);
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            if (!isTestEcgStop) {
                sendFailed("数据传输出现异常，请重新打开设备再次测量！");
            }
        } finally {
            ecgParser24.stopInit();
            try {
                port.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void write(byte[] buf) {
        try {
            port.write(buf, WRITE_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(BT_SEND_MSG_FAILED);
        }
    }

    private void sendFailed(String text) {
        Message message = handler.obtainMessage(BT_CONNECT_FAILED);
        message.obj = text;
        handler.sendMessage(message);
    }
}
