/*
 * Binds the user's ECG recorder over Bluetooth, trying classic discovery first and falling back to
 * a BLE search. A tap on the bind layout, or a granted permission result, registers
 * blueToothReceiver and starts discovery. A device with one of two known names starts
 * BTBindThread. If discovery ends while the loading dialog is still showing, BleBindThread runs
 * instead. The bind threads and ExecutorThreadUtils report back through handler, which updates the
 * loading dialog, shows failure or statement dialogs, or opens ECGReadyActivity. A flag in
 * PreferUtils records whether the classic or the BLE path was taken.
 */
package com.selbetor.ecgvideo.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.ecgbtutil.BTBindThread;
import com.selbetor.ecgvideo.ecgbtutil.BleBindThread;
import com.selbetor.ecgvideo.ecgbtutil.EcgDataParser24;
import com.selbetor.ecgvideo.ecgbtutil.ExecutorThreadUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;

public class ECGBindActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout binDeviceLyt;
    private BluetoothAdapter mBtAdapter;
    private BleBindThread bleBindThread;
    private BTBindThread btBindThread;
    private String reason;

    /**
     * handler switches on these values only; a message with any other what is ignored, since the
     * switch has no default.
     */
    private final int DEVICE_GET_NULL = 994;//找不到设备
    private final int DEVICE_IS_OTHER_BIND = 995;//设备已被他人绑定
    private final int DEVICE_BIND_FAILED = 998;//设备绑定失败
    private final int NETWORK_IS_TIMEOUT = 1004;//网络连接超时
    private final int DEVICE_BIND_SUCCESS = 999;//蓝牙设备绑定成功
    private final int DEVICE_BIND_ING = 991;//蓝牙设备正在绑定
    private final int BT_CONNECT_FAILED = 997;//蓝牙连接失败
    private final int BT_SEND_MSG_FAILED = 993;//蓝牙发送消息失败
    private final int DEVICE_GET_SUCCESS = 990;//设备存在
    private final int BIND_DEVICE_PAY= 989;//绑定并支付
    private final int OBTAIN_SERIAL = 980;//获得序列号

    /**
     * Set only when the receiver unregisters itself after finding a named device, so onDestroy
     * skips a second unregister. The discovery-finished branch leaves it false, and the exception
     * its later unregister throws is caught in unRegisterReceiver.
     */
    private boolean isUnRegisterBR = false;
    /**
     * Built only when Bluetooth is already on at startup; the OBTAIN_SERIAL case and the statement
     * dialog both call into it.
     */
    private ExecutorThreadUtils threadUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecgbind);
        binDeviceLyt = findViewById(R.id.ecgbind_bindlyt);
        binDeviceLyt.setOnClickListener(this);
        // The loading dialog can be dismissed by the user, and the discovery-finished branch
        // checks isShowing, so dismissing it during the search stops the BLE fallback.
        loaDialog.setCancelable(true);
        loaDialog.setCanceledOnTouchOutside(true);
        loaDialog.setLoadText("正在搜索蓝牙设备");
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the activity stays open after the toast, and threadUtils stays null; a
        // later tap is caught by the null check in onClick.
        if (mBtAdapter == null) {
            ToastUtil.showShort(ECGBindActivity.this, "该设备不支持蓝牙");
            return;
        }

        // threadUtils is created only in this branch, so it exists only when the adapter is
        // present and enabled.
        if (!mBtAdapter.isEnabled()) {
            finishDialog("请您先打开蓝牙！");
        } else {
            threadUtils = new ExecutorThreadUtils(handler);
        }
    }


    public void onBack(View view) {
        finish();
    }


    @Override
    public void onClick(View view) {
        if (view == binDeviceLyt){
            if (mBtAdapter == null) {
                finishDialog("您的手机不支持蓝牙");
                return;
            }
            connectBlueTooth();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 checks three results in order and code 200 checks two. The first denied one
        // decides the notice, and only when all checked results are granted does the search
        // restart.
        if (requestCode == 100) {
            if (grantResults.length < 1) {
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                noticeDialog("为了您的正常使用，请授予及时心电APP当前设备的蓝牙权限。您可以通过系统“设置”进行权限的管理");
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                noticeDialog("为了您的正常使用，请授予及时心电APP当前设备的蓝牙权限。您可以通过系统“设置”进行权限的管理");
            } else if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                noticeDialog("为了您的正常使用，请授予及时心电APP当前设备的文件读写权限。您可以通过系统“设置”进行权限的管理");
            } else {
                connectBlueTooth();
            }
        }
        if (requestCode == 200) {
            if (grantResults.length < 1) {
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                noticeDialog("为了您的正常使用，请授予及时心电APP当前设备的位置信息权限。您可以通过系统“设置”进行权限的管理");
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                noticeDialog("为了您的正常使用，请授予及时心电APP当前设备的文件读写权限。您可以通过系统“设置”进行权限的管理");
            } else {
                connectBlueTooth();
            }
        }
    }

    private void connectBlueTooth() {
       // Avoids registering a receiver and showing a dialog on an activity that is already
       // closing.
       if (isFinishing())return;

            // The receiver is registered before startDiscovery so that no ACTION_FOUND broadcast
            // is missed.
            registerReceiver();
            loaDialog.setLoadText("正在搜索...");
            loaDialog.show();
            mBtAdapter.startDiscovery();//搜索蓝牙设备

    }


    /**
     * Reached only from the discovery-finished broadcast; BleBindThread gets the same handler, so
     * its results go through the same switch.
     */
    private void searchBLEBlueTooth(){
        loaDialog.setLoadText("搜索中...");
        loaDialog.show();
        bleBindThread = new BleBindThread(this, handler);
        bleBindThread.start();
    }

    //注册广播
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // 注册并接收蓝牙广播信息
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(blueToothReceiver, filter);
    }

    //注销广播
    private void unRegisterReceiver() {
        if (!isUnRegisterBR) {
            try {
                unregisterReceiver(blueToothReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }




    /**
     * Built without an explicit Looper while the activity is created, so messages posted by the
     * worker threads run on the main thread and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEVICE_BIND_ING://设备绑定中
                    loaDialog.setLoadText("正在绑定，请稍候...");
                    break;

                case DEVICE_BIND_FAILED://设备绑定失败
                    // Every failure case dismisses the loading dialog and shows its message only
                    // while the activity is not finishing.
                    if (!isFinishing()) {
                        loaDialog.dismiss();
                        reason = (String) msg.obj;
                        finishDialog("绑定失败，原因：" + reason);
                    }
                    break;
                case NETWORK_IS_TIMEOUT://网络连接超时
                    if (!isFinishing()) {
                        loaDialog.dismiss();
                        reason = (String) msg.obj;
                        finishDialog(reason);
                    }
                    break;
                case DEVICE_IS_OTHER_BIND:
                    if (!isFinishing()) {
                        loaDialog.dismiss();
                        // Even when the device is bound elsewhere, the dialog still lets the user
                        // go on to measurement.
                        bondECGDeviceDialog("该设备已被绑定，是否继续测量心电？如有问题请联系客服：400-555-0100");
                    }
                    break;
                case DEVICE_BIND_SUCCESS://蓝牙设备绑定成功
                    if (!isFinishing()) {
                        loaDialog.dismiss();
                        // The classic connection is closed before leaving this screen; on the BLE
                        // path btBindThread was never created and stays null.
                        if (btBindThread != null) {
                            btBindThread.stopBlueTooth();//断开蓝牙
                        }
                        ToastUtil.showShort(ECGBindActivity.this, "绑定成功");
                        Intent intent = new Intent(ECGBindActivity.this, ECGReadyActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case BT_CONNECT_FAILED:
                    if (!isFinishing()) {
                        loaDialog.dismiss();
                        reason = (String) msg.obj;
                        finishDialog(reason);
                    }
                    break;
                case BT_SEND_MSG_FAILED://蓝牙发送消息失败
                    if (!isFinishing()) {
                        loaDialog.dismiss();
                        finishDialog("与设备通信失败，请检查电量是否充足或者重启设备");
                    }
                    break;

                case DEVICE_GET_NULL://设备查找失败
                    if (!isFinishing()) {
                        loaDialog.dismiss();
                        finishDialog("您的设备还未录入云端中，暂无法使用，请联系客服：400-555-0100");
                    }
                    break;

                case DEVICE_GET_SUCCESS://设备查找成功
                    if (!isFinishing()) {
                        loaDialog.dismiss();
                        showStatement();
                    }
                    break;

                // Unlike the other cases, this one has no isFinishing check and does not dismiss
                // the loading dialog.
                case BIND_DEVICE_PAY://绑定并支付
                    ToastUtil.showShort(ECGBindActivity.this, "绑定成功");
                    Intent intent = new Intent(ECGBindActivity.this, ECGReadyActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                case OBTAIN_SERIAL://获得设备序列号
                    if (isFinishing())return;
                    // The payload is split on single spaces and the first two fields are passed in
                    // order, e.g. "A B" gives bindDeviceTask("A", "B").
                    String data = (String) msg.obj;
                    String[] msgString = data.split(" ");
                    threadUtils.bindDeviceTask(msgString[0],msgString[1]);
                    break;

            }
        }
    };

    /**
     * Shown after DEVICE_GET_SUCCESS and not cancelable. Agreeing shows the loading dialog again
     * and calls createHHDoctor; declining closes the activity.
     */
    private void showStatement() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示");

        View statementView = LayoutInflater.from(this).inflate(R.layout.dialog_statement,null);
        builder.setView(statementView);
        builder.setPositiveButton("同意",(dialog, which) -> {
            loaDialog.show();
            threadUtils.createHHDoctor();
            dialog.dismiss();
        });
        builder.setNegativeButton("取消",(dialog, which) -> finish());
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Passed to BTBindThread; its callback body is empty, so any ECG data delivered during binding
     * has no effect here.
     */
    private EcgDataParser24.EcgDataGetListener ecgDataGetListener = new EcgDataParser24.EcgDataGetListener() {
        @Override
        public void GetEcgData(int[] ints, int i, boolean[] booleans, boolean b, int i1) {

        }
    };

    private final BroadcastReceiver blueToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 当搜索到新设备时
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices are matched only by advertised name; a null name fails both equals
                // checks and is skipped.
                if ("ALX SPP".equals(device.getName()) || "WWKECG".equals(device.getName())) {
                    // Discovery is cancelled before BTBindThread starts, so the search is no
                    // longer running while the connection is made.
                    mBtAdapter.cancelDiscovery();
                    loaDialog.setLoadText("正在连接");
                    btBindThread = new BTBindThread(device, handler, ecgDataGetListener);
                    PreferUtils.getIntance().setDeviceBluetoothType(true);//设置全局的设备类型
                    btBindThread.start();
                    // The receiver drops itself once a device is chosen, so later broadcasts
                    // cannot start a second bind thread.
                    unregisterReceiver(this);
                    isUnRegisterBR = true;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {//搜索结束
                // A showing dialog means the search is still in progress from the user's side;
                // only then does the BLE search take over.
                if (loaDialog.isShowing()) {
                    mBtAdapter.cancelDiscovery();
                    loaDialog.dismiss();
                    unregisterReceiver(this);
                    // false records the BLE path, matching the true set when a classic device is
                    // found.
                    PreferUtils.getIntance().setDeviceBluetoothType(false);
                    searchBLEBlueTooth();
                }
            }
        }
    };


    /**
     * Used for DEVICE_IS_OTHER_BIND. Both buttons close this activity, and "继续" first opens
     * ECGReadyActivity.
     */
    protected void bondECGDeviceDialog(String str) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("友情提示");
        dialog.setMessage(str);
        dialog.setPositiveButton("继续", (dialog12, which) -> {
            startActivity(new Intent(ECGBindActivity.this, ECGReadyActivity.class));
            finish();
            dialog12.dismiss();
        });
        dialog.setNegativeButton("取消", (dialog1, which) -> {
            dialog1.dismiss();
            finish();
        });
        dialog.setCancelable(false);
        dialog.show();
    }

}
