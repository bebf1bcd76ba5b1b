/*
 * Connects to a Bluetooth device over an RFCOMM socket on this thread, asks it for hardware info
 * and reports each outcome to the Handler as a message code. run creates and connects the socket
 * with up to 20 retries, opens its streams, writes the info command and passes the reply to
 * EcgDataParser24. Success is then judged by the temporary serial number held in PreferUtils,
 * which is sent on together with the device address. The socket and stream fields are shared with
 * stopBlueTooth, which sends stop commands until the device goes quiet and then closes everything.
 */
package com.selbetor.ecgvideo.ecgbtutil;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.model.util.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

public class BTBindThread extends Thread {
    private final static UUID MY_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB"); // 这个是不变的，表示串口
    /**
     * Message codes that the Handler receives to tell connection failure, connection, write
     * failure and a read serial apart.
     */
    private final int BT_CONNECT_FAILED = 997;
    private final int BT_CONNECTED = 996;
    private final int BT_SEND_MSG_FAILED = 993;
    private final int OBTAIN_SERIAL = 980;

    EcgDataParser24 ecgParser24;
    Handler handler;

    private BluetoothDevice btDevice;
    private BluetoothSocket socket;
    private InputStream mmInStream;
    private OutputStream mmOutStream;

    /**
     * The parser is built and initialised here, so it is ready before run can feed it the device
     * reply.
     */
    public BTBindThread(BluetoothDevice btDeivce, Handler handler,
                      EcgDataParser24.EcgDataGetListener mListener) {
        ecgParser24 = new EcgDataParser24(mListener);
        ecgParser24.EcgDataParserInit();
        this.handler = handler;
        this.btDevice = btDeivce;
    }

    /**
     * A null stream, meaning not yet connected or already closed, is reported the same way as a
     * failed write, so callers never see an exception.
     */
    private void btCThreadWrite(byte[] btData) {
        if (mmOutStream != null) {
            try {
                mmOutStream.write(btData);
                mmOutStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(BT_SEND_MSG_FAILED);
            }
        } else {
            handler.sendEmptyMessage(BT_SEND_MSG_FAILED);
        }
    }

    /**
     * Sends the stop command and drains incoming bytes, resending stop after each read, until a
     * read finds nothing. For example, 12 pending bytes reset the error count and the loop goes
     * on, while a later pass with 0 available reads into an empty array, gets 0 and ends it. The
     * finally block always stops the parser and closes the socket, even if a write or sleep
     * throws.
     */
    public void stopBlueTooth() {
        try {
            // 操作流程--
            // 1.先停止数据传输
            boolean bContr;
            byte nErrorCount = 0;
            btCThreadWrite(EcgDataParser24.PackEcgDeviceStop());
            sleep(4);
            bContr = true;
            while (bContr) {
                // closeSocket clears this field, so a socket closed elsewhere ends the loop
                // instead of causing a null dereference.
                if (mmInStream == null) {
                    bContr = false;
                    continue;
                }
                byte[] temp = new byte[mmInStream.available()];
                int byteRead = mmInStream.read(temp);
                if (byteRead > 0) {
                    nErrorCount = 0;
                } else {
                    nErrorCount++;
                    if (nErrorCount >= 1) {
                        bContr = false;
                    }

                }
                btCThreadWrite(EcgDataParser24.PackEcgDeviceStop());
                sleep(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 2.终止操作
            btCThreadStop();
        }
    }

    private void btCThreadStop() {
        ecgParser24.stopInit();
        closeSocket();
    }

    /**
     * Streams are cleared before closing so that writers and the stop loop treat the connection as
     * gone right away.
     */
    private void closeSocket() {
        if (socket != null) {
            mmInStream = null;
            mmOutStream = null;
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socket = null;
    }

    @Override
    public void run() {
        super.run();
        // Each failed connect discards the socket and makes a fresh one. After 20 failures the
        // flag is forced true to leave the loop, and createCount == 20 afterwards tells that case
        // apart from a real connection.
        int createCount = 0;
        boolean isCreate = false;
        createSocket();
        while (!isCreate) {
            isCreate = createSocketConnect();
            if (!isCreate) {
                createCount++;
                closeSocket();
                createSocket();
            }
            if (createCount == 20) {
                isCreate = true;
            }
        }

        if (createCount == 20) {// 连接20次都没有成功的话直接连接失败返回
            closeSocket();
            Message msg = handler.obtainMessage(BT_CONNECT_FAILED);
            msg.obj = "设备蓝牙没有连接成功";
            handler.sendMessage(msg);
            return;
        }

        try {
            mmInStream = socket.getInputStream();
            mmOutStream = socket.getOutputStream();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // socket.getInputStream failing leaves mmInStream null, which lands here rather than in
        // the read below.
        if (socket == null || mmInStream == null) {
            Message msg = handler.obtainMessage(BT_CONNECT_FAILED);
            msg.obj = "连接设备失败，请确认电池电量是否充足或者重新打开设备";
            handler.sendMessage(msg);
            return;
        }
        try {
            // Clearing the stored serial first means a value left from an earlier run cannot pass
            // the empty check below.
            PreferUtils.getIntance().setTempSerialNo("");

            Message msg2 = handler.obtainMessage(BT_CONNECTED);
            handler.sendMessage(msg2);
            // 发送返回设备硬件信息的指令
            byte[] Info = EcgDataParser24.PackEcgDeviceInfoCmd();
            this.btCThreadWrite(Info);
            // Gives the device 300 ms to answer. Only bytes already available are read, so a
            // slower reply reaches the parser incomplete or empty.
            sleep(300);
            byte[] tempInfo = new byte[mmInStream.available()];
            mmInStream.read(tempInfo);
            if (!ecgParser24.EcgParserCMDInfo(tempInfo)) {
                closeSocket();
                Message msg = handler.obtainMessage(BT_CONNECT_FAILED);
                msg.obj = "没有连接成功，请确认电池电量是否充足或者重新打开设备";
                handler.sendMessage(msg);
                return;
            }
            // The socket is published to the application only after the parser accepts the info
            // reply.
            ECGVideoApplication.getInstance().setSocket(socket);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage(BT_CONNECT_FAILED);
            msg.obj = "连接设备失败，请确认电池电量是否充足或者重新打开设备";
            handler.sendMessage(msg);
            return;
        }

        String serial = PreferUtils.getIntance().getTempSerialNo();
        if (TextUtils.isEmpty(serial)) {
            Message msg = handler.obtainMessage(BT_CONNECT_FAILED);
            msg.obj = "没有获取到设备信息，无法绑定，请您重新打开设备电源";
            handler.sendMessage(msg);
            return;
        }
        Message msg = handler.obtainMessage(OBTAIN_SERIAL);
        // The serial and device address are joined with one space, for example "A123
        // 00:11:22:33:44:55".
        msg.obj = serial + " " + btDevice.getAddress();
        handler.sendMessage(msg);

    }

    /**
     * Returns false without trying when the socket is null, so a failed createSocket counts as a
     * failed attempt. It also returns false when the socket is already connected.
     */
    private boolean createSocketConnect() {
        boolean isCreate = false;
        if (socket != null && !socket.isConnected()) {
            try {
                socket.connect();
                sleep(50);
                isCreate = true;
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                CommUtils.saveLog(ECGVideoApplication.getInstance(), "\nBTBindThread  createSocketConnect "+e.getMessage()+ DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date()));
            }
        }
        return isCreate;
    }

    private void createSocket() {
        try {
            socket = btDevice.createRfcommSocketToServiceRecord(MY_UUID);
        } catch (IOException e) {
            // On failure socket keeps its previous value, which the caller has just set to null
            // through closeSocket.
            CommUtils.saveLog(ECGVideoApplication.getInstance(),"\nBTBindThread  createSocket "+ e.getMessage()+ DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date()));
            e.printStackTrace();
        }
    }

}
