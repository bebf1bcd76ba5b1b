/*
 * Scans for a BLE ECG device whose name contains "WWKECGW", connects to it, turns on
 * notifications, sends a start command, and then rebuilds the notified packets into 12-lead sample
 * frames that are passed to a BleDataListener. run() starts the scan and polls a scan flag once a
 * second, giving up after about 100 seconds. The scan callback drives the connection, and the GATT
 * callback chain (connect, service discovery, descriptor write, start command) runs on Bluetooth
 * callback threads. Packet handling shares the sequence, buffer, gain and lead-state fields with
 * the parsing methods, and status reaches the UI as Handler messages. stopBleData writes a stop
 * command and closes the link once that write completes, or at once if it can't be queued.
 */
package com.selbetor.ecgvideo.ecgbtutil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.interfa.BleDataListener;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.StringUtils;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.StringUtil;

import java.util.Date;
import java.util.UUID;

public class BleConnectThread extends Thread {
    /**
     * Message codes sent to the handler; the page that owns the handler must switch on these same
     * values.
     */
    protected final int DRAW_ECG_WAVE = 1000;
    protected final int BT_CONNECT_DEVICE_ERROR = 899;
    protected final int DISMISS_PROGRESS_DIALOG = 801;
    protected final int SHOW_PROGRESS_DIALOG = 800;
    protected final int BT_CONNECT_FAILED = 997;

    private Handler handler;
    private Context context;
    private BleDataListener bleDataListener;
    private BluetoothDevice bluetoothDevice;
    private BluetoothLeScanner bleScanner;
    private BluetoothGatt mBleGatt;
    private BluetoothGattCharacteristic bleWriteCharacteristic;

    /**
     * Set while a scan runs; a matching scan result, stopBleData or the timeout in run clears it,
     * and that ends run's polling loop.
     */
    private boolean scanSwitch;//扫描开关
    //计数器，测量
    private boolean bleSNCount;//计数器的开关
    /**
     * Replaced as a whole by each 0xC1 status packet; switchECGData passes a copy to the listener.
     */
    private boolean[] leadState = new boolean[10];//脱落动态存储
    private String leadStr = "";
    private int gain = 1;//增益
    /**
     * Row 0 to 7 is filled by the lead packet with header 0xE0 to 0xE7 (or 0xE8 to 0xEF); a frame
     * reads the first 6 or 16 columns of every row.
     */
    private int[][] tempBLEBuf = new int[8][16];//蓝牙的缓存
    /**
     * Hex text of every received packet, one line each, flushed to file once it passes 5000
     * characters.
     */
    private StringBuffer sbByte = new StringBuffer();
    private boolean startReceive = false;//标识是否开始接收
    /**
     * Sequence number of the last accepted packet, except that after 255 it holds -1 so that 0 is
     * the next expected number.
     */
    private int lastNum = -1;//序列号
    private int bleOneReceive = 0;//计数已接收的导联包
    /**
     * Written by the caller of stopBleData and read on GATT callback threads, hence volatile.
     */
    private volatile boolean stopPending = false;//停止命令已排队，写入完成后关闭连接


    /**
     * 构造函数
     *
     * @param context         上下文
     * @param handler         用于主页面处理消息，
     * @param bleDataListener 心电机数据返回类
     */
    public BleConnectThread(Context context, Handler handler, BleDataListener bleDataListener) {
        this.handler = handler;
        this.context = context;
        // This one scanner serves every startScan and stopScan call in the class, so both calls
        // always get the same scanCallback.
        this.bleScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        this.bleDataListener = bleDataListener;
    }


    /**
     * BLE事件反馈
     */
    BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            switch (newState) {
                // On connect, service discovery starts and onServicesDiscovered continues the
                // chain; the handler is told to draw and to drop the dialog before any data has
                // arrived.
                case BluetoothGatt.STATE_CONNECTED:
                    //连接
                    gatt.discoverServices();
                    //标记为新型设备
                    PreferUtils.getIntance().setDeviceBluetoothType(false);
                    handler.sendEmptyMessage(DRAW_ECG_WAVE);
                    handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    break;
                case BluetoothGatt.STATE_DISCONNECTING:
                    Log.e("TAG", "蓝牙正在断开...");
                    handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
                    break;
                case BluetoothGatt.STATE_DISCONNECTED:
                    Log.e("TAG", "蓝牙断开");
                    // With a stop pending, the link is closed here as well as from
                    // onCharacteristicWrite; closeGatt clears the flag, so only the first of these
                    // closes. The error message goes out on every disconnect, a requested stop
                    // included.
                    if (stopPending)
                        closeGatt();
                    Message message = handler.obtainMessage(BT_CONNECT_DEVICE_ERROR);// 蓝牙断开
                    message.obj = "设备蓝牙已断开，请重新测量。";
                    handler.sendMessage(message);
                    break;
                case BluetoothGatt.STATE_CONNECTING:
                    Message msg = handler.obtainMessage(SHOW_PROGRESS_DIALOG);// 蓝牙连接
                    msg.obj = "正在连接......";
                    handler.sendMessage(msg);
                    break;
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // If the service is absent, no notification is enabled and no descriptor write
            // follows, so startBleData is never reached for this connection.
            BluetoothGattService mBleService = gatt.getService(UUID.fromString("974CBE30-3E83-465E-ACDE-6F92FE712134"));
            if (mBleService == null)
                return;
            BluetoothGattCharacteristic characteristic = mBleService.getCharacteristic(UUID.fromString("974CBE31-3E83-465E-ACDE-6F92FE712134"));
            // canSet becomes the enable flag: if enabling fails here, enableNotification tries
            // again with false and, if that succeeds, writes the disable value. Its
            // descriptor-write completion still calls startBleData.
            boolean canSet = gatt.setCharacteristicNotification(characteristic, true);
            enableNotification(gatt, canSet, characteristic);
            bleWriteCharacteristic = mBleService.getCharacteristic(UUID.fromString("974CBE32-3E83-465E-ACDE-6F92FE712134"));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Once the stop command has been written, the link is closed.
            if (stopPending) {
                // The write status is not checked, so any write completion while a stop is pending
                // closes the link.
                closeGatt();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // A packet needs at least 2 bytes for the sequence number at index 1, and a 0xC1
            // status packet needs at least 9 for bytes 7 and 8.
            byte[] getValue = characteristic.getValue();

            //接收到数据字节 二进制
            sbByte.append(DataUtil.toHex(getValue, " ")).append("\n");
            // Every packet is logged here, including ones about to be dropped for a sequence gap
            // or a missing start.
            if (sbByte.length() > 5000) {
                StringUtils.writeBytes_Ble(ECGVideoApplication.getInstance(),sbByte.toString());
                sbByte.delete(0, sbByte.length());
            }
            //序列号
            int currentReceivePkt_num = Byte.toUnsignedInt(getValue[1]);
            // Sequence numbers run from 0 to 255 and wrap. Example: lastNum 254, packet 255
            // matches, and lastNum becomes -1, so 0 is expected next. On a gap this packet is
            // dropped, the buffers are cleared and receiving restarts; the next packet is taken
            // without a check and becomes the new reference.
            if (bleSNCount) {
                Log.e("TAG", "序列号：" + currentReceivePkt_num);
                if (lastNum + 1 != currentReceivePkt_num) {
                    Log.e("TAG", "丢失后的序列号：" + currentReceivePkt_num + " 丢失前得序列号：" + lastNum);
                    //清除
                    bleSNCount = false;
                    startReceive = false;
                    bleOneReceive = 0;
                    lastNum = currentReceivePkt_num;
                    clearBuffer();
                    return;
                } else {
                    if (lastNum == 254) {
                        lastNum = -1;
                    } else {
                        lastNum++;
                    }
                }
            } else {
                // First packet after a start or a gap: it only sets the reference number and is
                // then processed normally.
                bleSNCount = true;
                lastNum = currentReceivePkt_num;
            }

            // After a start or a gap, packets are dropped until a first-lead packet (0xE0 or 0xE8)
            // arrives, so the count of 8 lead packets begins at row 0.
            if (!startReceive) {
                //-32    -24
                if (getValue[0] == (byte) 0xE0 || getValue[0] == (byte) 0xE8) {
                    startReceive = true;
                } else {
                    return;
                }
            }

            // A status packet updates the lead state, the hex of bytes 7 and 8, and the gain for
            // later frames; it does not count toward the 8 lead packets.
            if (getValue[0] == (byte) 0xC1) {
                leadState = DataUtil.bleParseLeadState(getValue);
                leadStr = DataUtil.toHex(new byte[]{getValue[7], getValue[8]}, " ");
                gain = DataUtil.bleParseGain(getValue);
            } else {
                //解析包
                processArray(getValue);
                //肢体的包数量可能为6
                bleOneReceive++;
                // Header bytes are signed, so 0xE8 is -24 and this test holds for 0xE8 to 0xFF and
                // for 0x00 to 0x7F. The length follows the header of the packet just processed:
                // with 0xEF, 16 columns are read; with 0xE7, 6.
                int oneEcgLen = getValue[0] >= (byte) 0xe8 ? 16 : 6;
                // Frames are emitted by count, not by which rows were refreshed. Each column
                // becomes one 8-value sample for switchECGData, so a 0xE8 group gives 16 listener
                // calls.
                if (bleOneReceive == 8) {
                    for (int j = 0; j < oneEcgLen; j++) {
                        switchECGData(new int[]{
                                tempBLEBuf[0][j], tempBLEBuf[1][j], tempBLEBuf[2][j],
                                tempBLEBuf[3][j], tempBLEBuf[4][j], tempBLEBuf[5][j],
                                tempBLEBuf[6][j], tempBLEBuf[7][j],
                        });
                    }
                    bleOneReceive = 0;
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            startBleData();
        }
    };

    /**
     * 蓝牙数据包转化心电数据 : 解析包数据: tempBLEBuf 数组
     */
    private void processArray(byte[] item) {
        Log.w("processArray", "processArray：" + DataUtil.toHex(item, " "));
        // Each header picks one row and one parser: 0xE0 to 0xE7 use bleParsePackECG, and 0xE8 to
        // 0xEF use bleParsePackECG2. A header that matches no branch leaves the buffer unchanged,
        // and rows keep old values until they are overwritten.
        if (item[0] >= (byte) 0xE8) {
            if (item[0] == (byte) 0xE8) {
                int[] tempEcg = DataUtil.bleParsePackECG2(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[0], 0, tempEcg.length);
            }
            if (item[0] == (byte) 0xE9) {
                int[] tempEcg = DataUtil.bleParsePackECG2(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[1], 0, tempEcg.length);
            }
            if (item[0] == (byte) 0xEA) {
                int[] tempEcg = DataUtil.bleParsePackECG2(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[2], 0, tempEcg.length);
            }
            if (item[0] == (byte) 0xEB) {
                int[] tempEcg = DataUtil.bleParsePackECG2(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[3], 0, tempEcg.length);
            }
            if (item[0] == (byte) 0xEC) {
                int[] tempEcg = DataUtil.bleParsePackECG2(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[4], 0, tempEcg.length);
            }
            if (item[0] == (byte) 0xED) {
                int[] tempEcg = DataUtil.bleParsePackECG2(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[5], 0, tempEcg.length);
            }
            if (item[0] == (byte) 0xEE) {
                int[] tempEcg = DataUtil.bleParsePackECG2(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[6], 0, tempEcg.length);
            }
            if (item[0] == (byte) 0xEF) {
                int[] tempEcg = DataUtil.bleParsePackECG2(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[7], 0, tempEcg.length);
            }
        } else {
            if (item[0] == (byte) 0xE0) {
                int[] tempEcg = DataUtil.bleParsePackECG(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[0], 0, tempEcg.length);
            }
            if (item[0] == (byte) 0xE1) {
                int[] tempEcg = DataUtil.bleParsePackECG(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[1], 0, tempEcg.length);
            }
            if (item[0] == (byte) 0xE2) {
                int[] tempEcg = DataUtil.bleParsePackECG(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[2], 0, tempEcg.length);
            }
            if (item[0] == (byte) 0xE3) {
                int[] tempEcg = DataUtil.bleParsePackECG(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[3], 0, tempEcg.length);
            }
            if (item[0] == (byte) 0xE4) {
                int[] tempEcg = DataUtil.bleParsePackECG(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[4], 0, tempEcg.length);
            }
            if (item[0] == (byte) 0xE5) {
                int[] tempEcg = DataUtil.bleParsePackECG(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[5], 0, tempEcg.length);
            }
            if (item[0] == (byte) 0xE6) {
                int[] tempEcg = DataUtil.bleParsePackECG(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[6], 0, tempEcg.length);
            }
            if (item[0] == (byte) 0xE7) {
                int[] tempEcg = DataUtil.bleParsePackECG(item);
                System.arraycopy(tempEcg, 0, tempBLEBuf[7], 0, tempEcg.length);
            }
        }
    }

    /**
     * 解析心电数据：由I、II导联计算III、aVR、aVL、aVF导联数据
     *
     * @param taData 一个数据包数据
     */
    private void switchECGData(int[] taData) {
        //增益
        for (int i = 0; i < taData.length; i++) {
            // The division and the multiply by 10.486 run in floating point, and the result is
            // truncated once when stored. Example: sample 100, gain 2 gives 300.0, then 3145.8,
            // stored as 3145. Sample 1 with gain 4 gives 1.5, then 15.
            taData[i] = (int) ((taData[i] * 6.0 / gain) * 10.486);
        }
        // The output holds 12 values: I, II, the four derived leads, then inputs 2 to 7 at indices
        // 6 to 11. The shifts are arithmetic and round halves toward minus infinity. Example: I 3
        // and II 5 give III 2, aVR -4, aVL 1 and aVF 4.
        int ecgDatas[] = new int[taData.length + 4];
        ecgDatas[0] = taData[0];//I
        ecgDatas[1] = taData[1];//II
        ecgDatas[2] = taData[1] - taData[0];//III
        ecgDatas[3] = -((taData[1] + taData[0]) >> 1);//aVR
        ecgDatas[4] = taData[0] - (taData[1] >> 1);//aVL
        ecgDatas[5] = taData[1] - (taData[0] >> 1);//aVF
        for (int i = 2; i < taData.length; i++) {
            ecgDatas[i + 4] = taData[i];
        }
        // The listener gets its own copy, so neither side's later changes to the array reach the
        // other.
        boolean mStatus[] = new boolean[leadState.length];
        System.arraycopy(leadState, 0, mStatus, 0, leadState.length);
        bleDataListener.getBleData(ecgDatas, mStatus, leadStr);
    }

    /**
     * 设置接收信息
     */
    private void enableNotification(BluetoothGatt gatt, boolean enable, BluetoothGattCharacteristic characteristic) {
        // Each early return skips the descriptor write, so onDescriptorWrite and the start command
        // never follow.
        if (gatt == null || characteristic == null)
            return;
        if (!gatt.setCharacteristicNotification(characteristic, enable))
            return;
        // The standard Client Characteristic Configuration descriptor: writing it switches
        // notifications on or off, and its completion triggers startBleData.
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (clientConfig == null)
            return;

        if (enable) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        gatt.writeDescriptor(clientConfig);
    }

    /**
     * 开始采集心电数据命令
     */
    private void startBleData() {
        // The start command is logged to file with a timestamp before it is set on the write
        // characteristic.
        if (bleWriteCharacteristic != null) {
            String writeTime = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_.format(System.currentTimeMillis()) + "\n";
            StringUtils.writeBytes_Ble(context, "采集心电数据:开始采集数据" + writeTime);
            StringUtils.writeBytes_Ble(context, DataUtil.toHex(EcgDataParser24.PackEcgDeviceStart(), " ") + "\n");

            bleWriteCharacteristic.setValue(EcgDataParser24.PackEcgDeviceStart());
        }
        Log.e("TAG", "startBleData  setValue(start) 特征值设置开始命令");
        try {
            // connect() serves here as a check on the existing gatt, and the write result is only
            // logged. An exception is reported to the handler as a connection failure.
            if (mBleGatt != null && mBleGatt.connect()) {
                boolean flag = mBleGatt.writeCharacteristic(bleWriteCharacteristic);
                Log.e("TAG", "startBleData 0 write(start): " + flag + "  往蓝牙连接写入开始命令 第一次");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message message = handler.obtainMessage(BT_CONNECT_FAILED);// 蓝牙连接失败
            message.obj = "蓝牙连接断开，请稍后重试";
            handler.sendMessage(message);
        }
    }

    /**
     * 清空缓存
     */
    private void clearBuffer() {
        // Allocates a fresh buffer instead of zeroing it, and drops any hex log not yet flushed.
        tempBLEBuf = new int[8][16];//蓝牙的缓存
        sbByte.delete(0, sbByte.length());//状态二进制
    }

    /**
     * 断开并关闭连接
     */
    private synchronized void closeGatt() {
        // The flag is cleared first so the write callback and the disconnect callback don't both
        // close. Synchronized because it runs on GATT callback threads and on the thread that
        // calls stopBleData.
        stopPending = false;
        if (mBleGatt != null) {
            mBleGatt.disconnect();
            mBleGatt.close();
            Log.e("TAG", "关闭连接  mBleGatt.close()");
        }
    }

    /**
     * 停止采集心电数据命令
     */
    public void stopBleData() {
        // A call that arrives while an earlier stop write is still pending is ignored.
        if (stopPending)
            return;
        if (scanSwitch) {
            scanSwitch = false;
            bleScanner.stopScan(scanCallback);
        }
        // Stays false when there is no write characteristic, no connected gatt, or both writes are
        // rejected; each of these cases closes at once.
        boolean writeQueued = false;
        if (bleWriteCharacteristic != null) {
            String writeTime = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_.format(System.currentTimeMillis()) + "\n";
            StringUtils.writeBytes_Ble(context, "结束采集数据" + writeTime);
            StringUtils.writeBytes_Ble(context, DataUtil.toHex(EcgDataParser24.PackEcgDeviceStop(), " ") + "\n");

            bleWriteCharacteristic.setValue(EcgDataParser24.PackEcgDeviceStop());
            // stopPending is set before the write so that a completion arriving at once on the
            // callback thread finds it set.
            if (mBleGatt != null && mBleGatt.connect()) {
                // If the first write of the stop command is rejected, it is retried once. When a
                // write is queued the link is closed after it completes, otherwise at once.
                stopPending = true;
                if (mBleGatt.writeCharacteristic(bleWriteCharacteristic)) {
                    writeQueued = true;
                } else {
                    writeQueued = mBleGatt.writeCharacteristic(bleWriteCharacteristic);
                }
            }
        }
        if (!writeQueued) {
            closeGatt();
        }
        // The remaining hex log is saved under a yyyyMMddHHmmss name, whether or not the link has
        // closed yet.
        String writeTime = DateUtils.sdf_yyyyMMddHHmmss.format(new Date());

        if (sbByte.length() > 0) {
            StringUtil.saveBytes(context, writeTime, sbByte.toString());
            sbByte.delete(0, sbByte.length());
        }


    }


    /**
     * 连接蓝牙设备
     */
    private void connectBleDevice() {
        //清空数据，并开展数据解析：
        tempBLEBuf = new int[8][16];//蓝牙的缓存
        // Scanning stops once a device matches. The buffer and startReceive are reset so the new
        // session waits for a first-lead packet, and any previous gatt is closed before the new
        // connection reuses the same callback.
        bleScanner.stopScan(scanCallback);
        Message message = handler.obtainMessage(SHOW_PROGRESS_DIALOG);// 蓝牙连接
        message.obj = "正在连接......";
        handler.sendMessage(message);
        startReceive = false;
        //连接
        if (mBleGatt != null)
            mBleGatt.close();
        mBleGatt = bluetoothDevice.connectGatt(context, false, bluetoothGattCallback);
    }

    /**
     * 扫描蓝牙设备
     */
    public void scanBleDevice() {
        scanSwitch = true;//扫描开关
        // The null filter list reports every advertiser; matching happens by name in scanCallback.
        ScanSettings settings = new ScanSettings.Builder()
                //设置蓝牙LE扫描模式。这是一个扫描模式整数常量之一SCAN_MODE_*
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY) //LOW_LATENCY为不间断扫描，扫描结果的反馈最快
                .build();
        // 开启扫描
        bleScanner.startScan(null, settings, scanCallback);
    }

    /**
     * 蓝牙扫描结果
     */
    ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            //result  进行蓝牙连接是否是手持无线机
            BluetoothDevice device = result.getDevice();
            if (device == null) {
                return;
            }
            // Devices that advertise no name are skipped, so they can never match.
            if (TextUtils.isEmpty(device.getName())) {
                return;
            }
            Log.e("TAG", "蓝牙设备Name：" + device.getName());
            // Any name containing the substring matches and is connected at once; the device is
            // also kept, which stops run from reporting a timeout error.
            if (device.getName().contains("WWKECGW")) {
                scanSwitch = false;
                PreferUtils.getIntance().setDeviceBluetoothType(false);
                bluetoothDevice = device;
                connectBleDevice();
            }
        }
    };

    /**
     * 扫描设备，100秒无结果就提示
     */
    @Override
    public void run() {
        // Polls once a second while scanSwitch holds; a match or stopBleData clears it, and the
        // loop ends after that second's sleep. After the 101st tick the scan stops, and if no
        // device was found the type flag is set true and the handler gets an error.
        scanBleDevice();
        int timeCount = 0;
        while (scanSwitch) {
            timeCount++;
            //每秒检查一次
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt is swallowed, and the loop keeps polling until scanSwitch is
                // cleared.
                e.printStackTrace();
            }
            Log.e("TAG", "while " + timeCount);
            if (timeCount > 100) {
                scanSwitch = false;
                bleScanner.stopScan(scanCallback);
                if (bluetoothDevice == null) {
                    PreferUtils.getIntance().setDeviceBluetoothType(true);
                    Log.e("TAG", "ble Device is null");
                    Message message = handler.obtainMessage(BT_CONNECT_DEVICE_ERROR);// 蓝牙连接失败
                    message.obj = "请您确认自己的设备蓝牙是否打开，查看设备电池电量是否充足。";
                    handler.sendMessage(message);
                }
                // Integer division runs before the float cast. Example: 101 ticks give 101 / 60 =
                // 1, printed as 1.0.
                Log.e("TAG", (float) (timeCount / 60) + "分钟扫描结束" + timeCount + "  " + scanSwitch);
            }
        }
    }

}
