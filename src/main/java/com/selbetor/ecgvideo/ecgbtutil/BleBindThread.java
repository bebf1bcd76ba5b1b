/*
 * Finds a Bluetooth LE device whose advertised name contains "WWKECGW", connects to it, and reads
 * back a serial code, sending progress and results to the Handler as numbered messages. run()
 * starts an unfiltered scan, then polls once a second until the scan callback finds a match or
 * about 100 seconds pass. A match leads to connectGatt, then service discovery, then enabling
 * notifications, then writing the device-info command once the descriptor write completes.
 * Notified bytes collect in rowData until a 0x00 byte ends a frame. The frame is then decoded,
 * saved to a cache file and reported as OBTAIN_SERIAL or BT_CONNECT_FAILED.
 */
package com.selbetor.ecgvideo.ecgbtutil;

import android.annotation.SuppressLint;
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

import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.StringUtils;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class BleBindThread extends Thread {
    private Handler handler;
    private Context context;
    private boolean scanSwitch;
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt mBleGatt;
    private BluetoothGattCharacteristic bleWriteCharacteristic;
    private BluetoothLeScanner bleScanner;
    private String bleMacAddress;
    private boolean isFinish=false;
    private ArrayList<Byte> rowData=new ArrayList<>();
    /**
     * Message codes the receiving Handler must recognise; most are sent with a text or result in
     * message.obj, and DISMISS_PROGRESS_DIALOG is sent without one.
     */
    protected final int BT_CONNECT_DEVICE_ERROR = 899,
            DISMISS_PROGRESS_DIALOG = 801,
            SHOW_PROGRESS_DIALOG = 800,
            BT_CONNECT_FAILED = 997,
            OBTAIN_SERIAL = 980;

    public BleBindThread(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
        bleScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }

    /**
     * Stops the scan before connecting so no later scan result can start a second connection;
     * autoConnect is false, so a failed direct attempt is not retried in the background.
     */
    private void connectBleDevice() {

        bleScanner.stopScan(scanCallback);

        // 正在连接
        Message message = handler.obtainMessage(SHOW_PROGRESS_DIALOG);
        message.obj = "正在连接......";
        handler.sendMessage(message);
        // Any earlier GATT client is closed before its reference is overwritten, so at most one
        // connection stays open.
        if (mBleGatt != null)
            mBleGatt.close();
        mBleGatt = bluetoothDevice.connectGatt(context, false, bluetoothGattCallback);
    }

    /**
     * 开启蓝牙连接回调
     */
    BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // The values 0 to 3 match the platform's BluetoothProfile states: disconnected,
            // connecting, connected and disconnecting.
            switch (newState) {
                case 0:
                    Log.e("TAG", "蓝牙断开");
                    gatt.close();
                    Message message=handler.obtainMessage(BT_CONNECT_DEVICE_ERROR);
                    message.obj = "设备蓝牙已断开，请重新测量。";
                    handler.sendMessage(message);
                    break;
                case 1:
                    // 正在连接
                    Message message1 = handler.obtainMessage(SHOW_PROGRESS_DIALOG);
                    message1.obj = "正在连接......";
                    handler.sendMessage(message1);
                    break;
                case 2:
                    // Discovery completes asynchronously in onServicesDiscovered, which starts the
                    // notification and command sequence.
                    gatt.discoverServices();
                    if (bluetoothDevice!=null)
                        bleMacAddress=bluetoothDevice.getAddress();
                    // Records false here and on a scan match; run() stores true only when the scan
                    // times out without finding a device.
                    PreferUtils.getIntance().setDeviceBluetoothType(false);
                    handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
                    break;
                case 3:
                    Log.e("TAG", "蓝牙正在断开...");
                    // 断开连接
                    handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            //获取服务
            BluetoothGattService gattService = gatt.getService(UUID.fromString("974CBE30-3E83-465E-ACDE-6F92FE712134"));
            // Without this service the sequence stops quietly: no notification, no command, and no
            // message to the handler.
            if (gattService == null)
                return;
            //notify 的uuid 用于获取心电图
            BluetoothGattCharacteristic notityCharacteristic = gattService.getCharacteristic(UUID.fromString("974CBE31-3E83-465E-ACDE-6F92FE712134"));
            //设置数据接收通道
            boolean state = gatt.setCharacteristicNotification(notityCharacteristic, true);
            //启用通道
            enableNotification(gatt, state, notityCharacteristic);
            //获取服务write 写数据用
            bleWriteCharacteristic = gattService.getCharacteristic(UUID.fromString("974CBE32-3E83-465E-ACDE-6F92FE712134"));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }


        // One builder reused for every notification and emptied at the start of each, so a saved
        // file holds only the latest frame.
        StringBuilder stringBuilder=new StringBuilder();
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            stringBuilder.delete(0,stringBuilder.length());
            byte[] row = characteristic.getValue();
            Log.e("TAG","rowHexString:"+DataUtil.toHex(row," "));
            // A frame can span several notifications; bytes keep accumulating until a 0x00
            // arrives, and any bytes after that 0x00 in the same packet are dropped.
            for (byte b : row) {
                if (b==0x00){
                    isFinish=true;
                    break;
                }else
                    rowData.add(b);
            }
            if (isFinish){
                int rowSize=rowData.size();
                // For a frame of n bytes the serial takes n-9 bytes and the code takes n-5.
                // Example: n=12 gives serial indices 7–9 and code indices 3–9. Math.max stops
                // short frames from producing a negative array size.
                byte[] serialData=new byte[Math.max(rowSize-9, 0)];
                byte[] code=new byte[Math.max(rowSize-5, 0)];

                //有效数据
                if (rowSize>=9&&rowData.get(2)==0x15&&rowData.get(rowSize-1)==0x5a){
                    for (int i=7;i<rowData.size()-2;i++)
                        serialData[i-7]=(byte) (rowData.get(i)^0x11);
                    for (int i=3;i<rowData.size()-2;i++)
                        code[i-3]=i<7?rowData.get(i):(byte) (rowData.get(i)^0x11);
                }

                // Reset before decoding so the next notification starts a fresh frame even if file
                // writing fails below.
                rowData.clear();
                isFinish=false;

                String serialHexString=DataUtil.toHex(serialData," ");
                Log.e("TAG","serialHexString： "+serialHexString);
                // Decoded with the platform default charset; zero-filled arrays become NUL
                // characters, which contain no space and so lead to BT_CONNECT_FAILED.
                String serialNumber=new String(serialData);
                String serialCodeNumber=new String(code);
                Log.e("TAG","serialNumber："+serialNumber);
                Log.e("TAG","serialCodeNumber： "+serialCodeNumber);

                stringBuilder.append("serialHexString:").append(serialHexString).append("\n")
                        .append("serialNumber:").append(serialNumber).append("\n")
                        .append("serialCodeNumber:").append(serialCodeNumber).append("\n");
                try {
                    // The timestamp in the file name gives each completed frame its own file in
                    // the external cache directory. A write failure is only logged and still lets
                    // the handler message be sent.
                    String save_time = DateUtils.sdf_yyyyMMddHHmmss.format(new Date());
                    // 写进文件
                    try (FileOutputStream fileOutputStream = new FileOutputStream(context.getExternalCacheDir() + File.separator + "serial_" + save_time + ".txt")) {
                        fileOutputStream.write(stringBuilder.toString().getBytes());
                    }
                } catch (Exception e) {
                    Log.e("TAG", "an error occurred while writing file...", e);
                }

                // Example: a decoded code "AB 123" splits into "AB" and "123", so obj becomes
                // "123" followed by a space and the stored MAC address.
                String[] splitArr = serialCodeNumber.split(" ");
                // Binding needs a space in the decoded code. The second space-separated token plus
                // the MAC address goes to the handler.
                if (serialCodeNumber.contains(" ") && splitArr.length > 1){
                    Message message = handler.obtainMessage(OBTAIN_SERIAL);
                    message.obj = splitArr[1]+" "+bleMacAddress;
                    handler.sendMessage(message);
                    isFinish=false;
                } else {
                    Message message=handler.obtainMessage(BT_CONNECT_FAILED);
                    message.obj = "没有获取到设备信息，无法绑定，请您重新打开设备电源--------";
                    handler.sendMessage(message);
                }
            }


        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // The command is sent on every descriptor write callback, whatever its status; this is
            // the only caller of startBleData.
            startBleData();
        }
    };

    /**
     * 启用服务
     */
    @SuppressLint("MissingPermission")
    private void enableNotification(BluetoothGatt gatt, boolean enable, BluetoothGattCharacteristic characteristic) {
        // Every early return means no descriptor write, so onDescriptorWrite never fires and the
        // device-info command is never sent.
        if (gatt == null || characteristic == null)
            return;
        if (!gatt.setCharacteristicNotification(characteristic, enable))
            return;
        //设备触发notify回调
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
     * 开始检测数据
     */
    @SuppressLint("MissingPermission")
    private void startBleData() {

        // PackEcgDeviceInfoCmd is called once for the value and once for the log;
        // StringUtils.writeBytes_Ble records the request time and hex bytes.
        if (bleWriteCharacteristic != null) {
            //发送命令给蓝牙设备
            bleWriteCharacteristic.setValue(EcgDataParser24.PackEcgDeviceInfoCmd());
            String time = DateUtils.sdf_MM_dd_HH_mm_ss.format(System.currentTimeMillis());
            StringUtils.writeBytes_Ble(context, "设备绑定：读取设备信息 " + time + "\n");
            StringUtils.writeBytes_Ble(context, DataUtil.toHex(EcgDataParser24.PackEcgDeviceInfoCmd(), " "));
        }
        try {
            // The write is attempted only if connect() returns true. An exception is reported as
            // BT_CONNECT_FAILED instead of escaping the GATT callback.
            if (mBleGatt != null && mBleGatt.connect())
                Log.e("TAG", "startBleData 0 write(start): " + mBleGatt.writeCharacteristic(bleWriteCharacteristic) + "  往蓝牙连接写入开始命令 第一次");
        } catch (Exception e) {
            e.printStackTrace();
            Message message = handler.obtainMessage(BT_CONNECT_FAILED);
            message.obj = "蓝牙连接断开，请稍后重试";
            handler.sendMessage(message);
        }
    }

    /**
     * 这里的回调，是在扫描前指定的
     */
    ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if (device == null) {
                return;
            }

            // Devices with no advertised name cannot match the name filter below, so they are
            // skipped.
            if (TextUtils.isEmpty(device.getName())) {
                return;
            }
            Log.e("TAG", "蓝牙设备Name：" + device.getName());
            // A substring match on the name is enough. The first matching result clears
            // scanSwitch, which ends run()'s polling loop, and connectBleDevice stops the scan.
            if (device.getName().contains("WWKECGW")) {
                scanSwitch = false;

                PreferUtils.getIntance().setDeviceBluetoothType(false);

                bluetoothDevice = device;
                connectBleDevice();
            }
        }
    };

    /**
     * 开启扫描蓝牙
     */
    @SuppressLint("MissingPermission")
    public void scanBleDevice() {
        // scanSwitch is the loop condition in run(), so it must be true before the polling loop
        // starts; run() calls this method first.
        scanSwitch = true;
        //比较费电的扫描规则
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // With null filters every advertising device is reported, and matching happens by name in
        // scanCallback.
        bleScanner.startScan(null, scanSettings, scanCallback);
    }

    @Override
    public void run() {
        super.run();
        scanBleDevice();
        //判断100秒以内是否能找到
        int i = 0;
        // Exits when the scan callback clears scanSwitch or after i passes 100, roughly 101
        // one-second sleeps; an interrupt is logged and the loop continues.
        while (scanSwitch) {
            i++;
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.e("TAG", "while " + i);
            if (i > 100) {
                scanSwitch = false;
                //停止蓝牙扫描
                bleScanner.stopScan(scanCallback);
                // A null device at timeout means no matching name was seen, and the user is asked
                // to check Bluetooth and battery.
                if (bluetoothDevice == null) {
                    PreferUtils.getIntance().setDeviceBluetoothType(true);
                    Log.e("TAG", "ble Device is null");
                    Message message = handler.obtainMessage(BT_CONNECT_DEVICE_ERROR);
                    message.obj = "请您确认自己的设备蓝牙是否打开，查看设备电池电量是否充足。";
                    handler.sendMessage(message);
                }
                // i/60 is integer division before the float cast, so i=101 logs 1.0.
                Log.e("TAG", (float) (i / 60) + "分钟扫描结束" + i + "  " + scanSwitch);
            }
        }
    }
}
