/*
 * Runs a Bluetooth RFCOMM session with an ECG device on its own thread: it reads raw bytes, feeds
 * them to an EcgDataParser24 and reports progress and failures to the UI as Handler messages with
 * integer codes. run() gets a socket in one of two ways: when fromType is 2 it reuses the one held
 * by ECGVideoApplication, otherwise it creates one and connects with retries. It then optionally
 * queries device info, sends a check command and polls the input stream every 16 ms. If data
 * stalls for about two seconds after real data has flowed, and the measurement was not stopped, it
 * enters one reconnect phase that sends a start command. stopBlueTooth() can be called from
 * another thread and ends the polling loops through the shared volatile flags.
 */
package com.selbetor.ecgvideo.ecgbtutil;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

public class BTConnectStreamThread extends Thread {

    /**
     * Service UUID passed to createRfcommSocketToServiceRecord each time createSocket() makes a
     * new socket.
     */
    private static final UUID MY_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    private InputStream mmInStream;

    private OutputStream mmOutStream;

    private BluetoothSocket socket;

    /**
     * Receives every status message; each failure path posts to it without a null check, so it
     * must be set.
     */
    Handler handler;

    /**
     * Size of the reusable read buffer; each read hands the parser this buffer plus the count
     * actually read.
     */
    private static final int BUF_SIZE = 12000;

    /**
     * Selects how run() gets its socket. 2 reuses the application's socket; other values create
     * one from btDevice. Values 1 and 2 also trigger the device-info handshake.
     */
    private int fromType;

    private BluetoothDevice btDevice;

    /**
     * Codes sent through handler as msg.what; the failure and progress ones may carry a text in
     * msg.obj.
     */
    private static final int DRAW_ECG_WAVE = 1000;// 画图
    private static final int BT_CONNECT_FAILED = 997;// 连接出现异常
    private static final int BT_CONNECTED = 996;
    private static final int BT_SEND_MSG_FAILED = 993;// 发送异常
    private static final int BT_SEARCH_DEVICE = 999;
    private static final int BT_CONNECT_CHECK_START = 990;
    private static final int BT_CONNECT_DEVICE_ERROR = 899;// 接收异常
    private static final int DEVICE_PHONE_IS_ERROR = 812;

    private static final int SHOW_PROGRESS_DIALOG = 800;

    /**
     * Guidance text attached as msg.obj to most BT_CONNECT_FAILED messages from the first
     * connection phase.
     */
    public static final String TIPS = "\n\n1.请确认心电仪已开机并电量充足。\n\n2.若您的心电仪已与其他手机配对，请先在其他手机上解除配对，再进行连接。\n\n3.如果以上步骤都无效，请重启心电仪后重新测量。";

    /**
     * isReceiveBTData keeps the polling loops alive. isFirstReceiveData turns true only after a
     * single read of more than 600 bytes, and it gates both stall detection and reconnection. Both
     * are volatile because stopBlueTooth() clears them from another thread.
     */
    private volatile boolean isReceiveBTData = false;
    private volatile boolean isFirstReceiveData = false;

    EcgDataParser24 ecgParser24;


    public BTConnectStreamThread(BluetoothDevice btDevice, int fromType,
                                 Handler handler, EcgDataParser24.EcgDataGetListener mEcgDataGetListener) {
        super();
        // The parser is built and initialised here, before start(), so it can accept packets as
        // soon as run() reads them.
        ecgParser24 = new EcgDataParser24(mEcgDataGetListener);
        ecgParser24.EcgDataParserInit();

        this.handler = handler;
        this.btDevice = btDevice;
        this.fromType = fromType;

    }

    /**
     * Set only by stopBlueTooth(); once true, run() returns after the first polling loop instead
     * of reconnecting.
     */
    private volatile boolean isTestEcgStop = false;

    /**
     * 向设备写入数据
     *
     * @param buf 写入缓存
     */

    private void btCThreadWrite(byte[] buf) {
        // Any write failure, including a missing stream, is reported as BT_SEND_MSG_FAILED rather
        // than thrown, so callers carry on with their sequence either way.
        if (mmOutStream != null) {
            try {
                mmOutStream.write(buf);
                if (null != mmOutStream)
                    mmOutStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(BT_SEND_MSG_FAILED);
            }
        } else {
            handler.sendEmptyMessage(BT_SEND_MSG_FAILED);
        }
    }

    /*
     * 发送停止命令，读空缓存后停止解析
     */
    public void stopBlueTooth() {
        try {
            // Clearing the flags first makes run()'s polling loop exit on its next check and rules
            // out the reconnect.
            isFirstReceiveData = false;
            isReceiveBTData = false;
            isTestEcgStop = true;
            btCThreadWrite(EcgDataParser24.PackEcgDeviceStop());
            sleep(4);
            // Drains what the device still sends. Each pass reads exactly the bytes currently
            // available and resends stop. When nothing is buffered, available() is 0, the array is
            // empty, read returns 0 and the loop ends. Drained bytes are discarded, never parsed.
            boolean isRead = true;
            while (isRead) {
                isFirstReceiveData = false;
                if (mmInStream == null) {
                    isRead = false;
                    continue;
                }

                byte[] buffer = new byte[mmInStream.available()];
                int bytes = mmInStream.read(buffer);
                if (bytes <= 0) {
                    isRead = false;
                }
                btCThreadWrite(EcgDataParser24.PackEcgDeviceStop());
                sleep(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Parser shutdown runs even if sending stop or draining throws.
            btCThreadStop();
        }
    }

    /*
     * 停止数据解析
     */
    private void btCThreadStop() {
        ecgParser24.stopInit();
    }

    /**
     * Each close is attempted on its own so one failure doesn't skip the rest. socket ends up null
     * in every case, so createSocketConnect() returns false until createSocket() runs again.
     */
    private void closeSocket() {
        if (socket != null) {
            try {
                mmInStream.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                mmOutStream.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                socket.close();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
            mmInStream = null;
            mmOutStream = null;
        }
        socket = null;
    }


    @Override
    public void run() {
        super.run();
        if (fromType == 2) {
            socket = ECGVideoApplication.getInstance().getSocket();
            try {
                sleep(500);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        } else {
            createSocket();
            boolean running = false;
            int createSocketTime = 0;
            // Connect retry: each failed attempt closes and recreates the socket, and the third
            // failure stops the loop. Trace: fail, fail, fail gives createSocketTime 3 and the
            // failure message. Fail then success ends the loop with createSocketTime 1, and setup
            // continues.
            while (!running) {
                running = createSocketConnect();
                if (!running) {
                    createSocketTime++;
                    closeSocket();
                    createSocket();
                }
                if (createSocketTime == 3) {
                    running = true;
                }
            }
            // Giving up clears the stored Bluetooth-device preference before posting TIPS.
            if (createSocketTime == 3) {
                closeSocket();
                Message message = handler.obtainMessage(BT_CONNECT_FAILED);
                PreferUtils.getIntance().setDeviceBluetoothType(false);
                message.obj = TIPS;
                handler.sendMessage(message);
                return;
            }
            if (socket == null) {
                Message message = handler.obtainMessage(BT_CONNECT_FAILED);
                PreferUtils.getIntance().setDeviceBluetoothType(false);
                message.obj = TIPS;
                handler.sendMessage(message);
                return;
            }
        }
        try {
            mmInStream = socket.getInputStream();
            mmOutStream = socket.getOutputStream();
        } catch (IOException e1) {
            e1.printStackTrace();
            StringUtil.writeException(e1, "socket-ios");
            Message message = handler
                    .obtainMessage(BT_CONNECT_FAILED);
            message.obj = TIPS;
            handler.sendMessage(message);
            return;
        }
        if (socket == null || mmInStream == null || mmOutStream == null) {
            Message message = handler.obtainMessage(BT_CONNECT_FAILED);
            message.obj = TIPS;
            handler.sendMessage(message);
            return;
        }
        try {
            handler.sendEmptyMessage(BT_CONNECTED);
            // Handshake for fromType 1 and 2. The temporary serial number is reset and the info
            // command is sent. After 260 ms, whatever bytes have arrived go to EcgParserCMDInfo,
            // and a false result aborts the session. A reused socket (fromType 2) is left open on
            // that path.
            if (fromType == 1
                    || fromType == 2) {
                PreferUtils.getIntance().setTempSerialNo("");
                btCThreadWrite(EcgDataParser24.PackEcgDeviceInfoCmd());
                sleep(260);
                byte[] buffer = new byte[mmInStream.available()];
                mmInStream.read(buffer);
                if (!ecgParser24.EcgParserCMDInfo(buffer)) {
                    if (fromType != 2)
                        closeSocket();
                    Message message = handler
                            .obtainMessage(BT_CONNECT_FAILED);
                    message.obj = TIPS;
                    handler.sendMessage(message);
                    isReceiveBTData = false;
                    return;
                }
                //是蓝牙设备，则记录蓝牙连接
                if (btDevice != null) {
                    PreferUtils.getIntance().setDeviceBluetoothType(true);
                    PreferUtils.getIntance().setECGDeviceBTMAC(
                            PreferUtils.getIntance().getIdCardNo(), btDevice.getAddress());
                }
            }
            // The check command's reply is read after 100 ms and discarded, so those bytes never
            // reach the parser.
            handler.sendEmptyMessage(DRAW_ECG_WAVE);
            btCThreadWrite(EcgDataParser24.PackEcgDeviceCheck());
            sleep(100);
            try {
                int ava = mmInStream.available();
                android.util.Log.e("TAG", "本地没有蓝牙地址时，蓝牙缓存的数据量 ava=" + ava);
                if (ava > 0) {
                    byte[] buffer = new byte[ava];
                    mmInStream.read(buffer);
                }
            } catch (Exception e) {
                e.printStackTrace();
                android.util.Log.e("TAG", "有地址 ，读蓝牙中缓存数据异常");
            }
            sleep(20);
            handler.sendEmptyMessage(BT_CONNECT_CHECK_START);
            ecgParser24.setModle();
            if (!isReceiveBTData) {
                isReceiveBTData = true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // With fromType 2 the shared socket is closed through the application rather than
            // through closeSocket().
            if (fromType == 2)
                ECGVideoApplication.getInstance().closeSocket();
            StringUtil.writeException(e1, "socket-ios");
            Message message = handler.obtainMessage(BT_CONNECT_FAILED);
            message.obj = TIPS;
            handler.sendMessage(message);
            return;
        }

        // Publishes the connected socket so a later thread with fromType 2 can reuse it.
        ECGVideoApplication.getInstance().setSocket(socket);
        byte[] buffer = new byte[BUF_SIZE];
        int len = 0, unavailableCount = 0; // 长度，无数据次数
        // Polling loop: read() is called only when available() is positive, so a read is not
        // expected to wait for data; every pass then sleeps 16 ms.
        while (isReceiveBTData) {
            if (!socket.isConnected()) {
                Message message = handler.obtainMessage(BT_CONNECT_FAILED);
                message.obj = TIPS;
                handler.sendMessage(message);
                break;
            }
            try {
                if (mmInStream.available() > 0) {
                    unavailableCount = 0;
                    len = mmInStream.read(buffer);
                    ecgParser24.EcgParserPacket(buffer, len);
                    // Only a read larger than 600 bytes counts as real streaming; smaller early
                    // replies don't arm stall detection.
                    if (len > 600 && !isFirstReceiveData) {
                        isFirstReceiveData = true;
                    }
                } else {
                    unavailableCount++;
                }
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Stall rule: 121 consecutive empty polls at 16 ms is about 1.9 s of silence,
                // counted only after a large read. The socket is then closed and the loop ends,
                // which leads to the reconnect below. Before the first large read, silence never
                // ends this loop.
                if (unavailableCount > 120 && isFirstReceiveData) { // 阻塞2s

                    stopBTbyBlock();
                    isReceiveBTData = false;
                    writeLogs("BlueTooth InputStream first connected is block ");
                    break;
                }
            } catch (IOException e) {
                // A read error stops and closes everything. stopBlueTooth() sets isTestEcgStop,
                // and the return skips reconnection.
                e.printStackTrace();
                stopBlueTooth();
                closeSocket();
                Message message = handler.obtainMessage(BT_CONNECT_FAILED);
                message.obj = "数据传输出现异常，请重新打开设备再次测量！";
                handler.sendMessage(message);
                return;
            }
        }
        // The measurement was stopped by stopBlueTooth(), so no reconnect is attempted.
        if (isTestEcgStop) {
            return;
        }
        android.util.Log.e("TAG", "开始第二次连接  isFirstReceiveData = " + isFirstReceiveData + "   !isTestEcgStop=" + !isTestEcgStop);
        try {
            sleep(400);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Reached after a stall or a lost connection; the reconnect runs only if a large read had
        // happened.
        if (isFirstReceiveData && !isTestEcgStop)// 触发重连的条件是第一次连接已经接收数据，而且测量没有被停止
        {
            android.util.Log.e("TAG", "条件符合，开始第二次连接");
            Message message = handler.obtainMessage(SHOW_PROGRESS_DIALOG);
            message.obj = "测量时手机蓝牙出现故障，正在重新连接...";
            handler.sendMessage(message);
            writeLogs("BlueTooth InputStream is block, starting second connect ");
            boolean runningTwo = false;
            int createSocketCount = 0;
            try
            {
                createSocket();
                // Same retry pattern as the first connect but allowing four failures. An exception
                // here is logged and falls through with whatever count was reached.
                while (!runningTwo) {
                    runningTwo = createSocketConnect();
                    if (!runningTwo) {
                        createSocketCount++;
                        closeSocket();
                        createSocket();
                    }
                    android.util.Log.e("TAG", "开始第二次连接  创建socket次数：" + createSocketCount);
                    if (createSocketCount == 4) {
                        runningTwo = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                writeLogs("BlueTooth start second connect,  create socket is exception ");
            }
            // Four failures end the session with a reconnection-failed message.
            if (createSocketCount == 4) {
                closeSocket();
                Message messageError = handler.obtainMessage(BT_CONNECT_FAILED);
                messageError.obj = "重新连接设备后，没有连接成功，请重新打开设备开始测量";
                handler.sendMessage(messageError);
                return;
            }
            try {
                mmInStream = socket.getInputStream();
                mmOutStream = socket.getOutputStream();
            } catch (Exception e1) {
                e1.printStackTrace();
                writeLogs("BlueTooth start second connect,  create socket IOStream is exception ");
                Message message2 = handler.obtainMessage(BT_CONNECT_FAILED);
                message2.obj = "重新连接设备后，没有连接成功，请重新打开设备开始测量";
                handler.sendMessage(message2);
                return;
            }
             android.util.Log.e("TAG", "开始第二次连接  BlueTooth start second connect,  create socket IOStream is exception");
            writeLogs("BlueTooth second connected,  create IOStream is ok ");
            ECGVideoApplication.getInstance().setSocket(socket);
            // Tells the UI the reconnect succeeded, then restarts streaming with the start command
            // instead of repeating the info handshake.
            handler.sendEmptyMessage(DEVICE_PHONE_IS_ERROR);
            btCThreadWrite(EcgDataParser24.PackEcgDeviceStart());
            isReceiveBTData = true;
            writeLogs("BlueTooth second connected,  send start order ");
            // Second polling loop: same 16 ms cadence, with a log line every 30th empty poll
            // (about every 0.5 s). A count above 120 is fatal here even without a new large read,
            // because no further reconnect follows.
            while (isReceiveBTData) {
                try {
                    android.util.Log.e("TAG", "开始第二次连接  创建socket次数：" + unavailableCount);
                    if (mmInStream.available() > 0) {
                        unavailableCount = 0;
                        len = mmInStream.read(buffer);
                        ecgParser24.EcgParserPacket(buffer, len);
                    } else {
                        unavailableCount++;
                        if (unavailableCount % 30 == 0) {
                            writeLogs("BlueTooth second connected,  start received data is unavailable unavailableCount:"
                                    + unavailableCount + "\n");
                        }
                    }
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (unavailableCount > 120) { // 阻塞2s
                        stopBlueTooth();
                        closeSocket();
                        isReceiveBTData = false;
                        Message messageError = handler
                                .obtainMessage(BT_CONNECT_DEVICE_ERROR);
                        messageError.obj = "蓝牙接收数据出现故障，请重新开始测试";
                        handler.sendMessage(messageError);
                        writeLogs("BlueTooth second connected block ");
                        break;
                    }
                } catch (Exception e) {
                    // No break here: stopBlueTooth() clears isReceiveBTData, which ends the loop
                    // on its next check.
                    e.printStackTrace();
                    stopBlueTooth();
                    closeSocket();
                    Message outPut = handler
                            .obtainMessage(BT_CONNECT_FAILED);
                    outPut.obj = "数据传输出现异常，请重新打开设备再次测量！"
                    ;
                    handler.sendMessage(outPut);
                }
            }
        }
    }

    /**
     * Tries connect() only on a non-null socket that is not yet connected, and returns true only
     * when connect() and the 50 ms pause finished without exception. A null or already connected
     * socket yields false, which callers count as a failed attempt.
     */
    private boolean createSocketConnect() {
        boolean isResue = false;
        if (socket != null && !socket.isConnected())
        {
            try {
                socket.connect();
                sleep(50);
                isResue =  true;
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();

            }
        }
        return isResue;
    }

    /**
     * On IOException socket keeps its previous value, which right after closeSocket() is null.
     */
    private void createSocket() {
        try {
            socket = btDevice.createRfcommSocketToServiceRecord(MY_UUID);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the stall path: sends stop and closes the socket without draining or calling
     * btCThreadStop(), so the parser stays initialised for the reconnect.
     */
    public void stopBTbyBlock() {
        try {
            btCThreadWrite(EcgDataParser24.PackEcgDeviceStop());
            sleep(4);
            closeSocket();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the message followed by a timestamp to a file under /sdcard/ECGDATA whose name
     * contains the date formatted with DateUtils.sdf_yyyy_MM_dd.
     */
    private void writeLogs(String error) {
        StringUtil.writException2File("/sdcard/ECGDATA/"
                        + "bterror_"
                        + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".txt"
                ,
                "\n" + error +
                        DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date())
                        + "\n");
    }

}
