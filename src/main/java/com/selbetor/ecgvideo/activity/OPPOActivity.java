/*
 * Scans for a Bluetooth ECG device by name, opens an RFCOMM connection to it and then moves on to
 * a recording screen. searchBlueTooth registers blueToothReceiver and starts discovery. The
 * receiver either picks a matching device and starts BlueToothThread, or reports that discovery
 * ended. The thread connects off the main thread and posts a result code to handler, which updates
 * connText, dismisses the loading dialog and, on success, opens the next activity. isUnRegisterBR
 * records whether the receiver has already been removed, so onDestroy can skip a second
 * unregister.
 */
package com.selbetor.ecgvideo.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.PreferUtils;

import java.io.IOException;
import java.util.UUID;

public class OPPOActivity extends BaseActivity {

    /**
     * Message codes posted to handler; their values only need to differ from each other.
     */
    private final int BT_SEARCH_FINISH = 3009;
    private final int BT_CONNECT_FAILED = 1005;
    private final int BT_CONNECT_SUCCESS = 2004;
    TextView connText;
    Button button;
    BluetoothAdapter mBtAdapter;// 本地蓝牙适配器
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when opening the socket on the
     * chosen device.
     */
    private static final java.util.UUID MY_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Set by the receiver before BlueToothThread starts; the thread reads it to open the socket.
     */
    private BluetoothDevice btDevice;
    /**
     * Written on BlueToothThread; on success it is handed to the application object, which keeps
     * the connection after this activity closes.
     */
    private BluetoothSocket socket;
    /**
     * True once blueToothReceiver has been unregistered; registerReceiver resets it to false.
     */
    boolean isUnRegisterBR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oppo);
        connText = findViewById(R.id.other_brand_msg);
        button = findViewById(R.id.other_brand_btn);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth is off, only a notice is shown: no scan starts and the button listener
        // below is never attached.
        if (!mBtAdapter.isEnabled()) {
            noticeDialog("请您先打开蓝牙！");
            return;
        }
        searchBlueTooth();
        // Each tap registers the receiver again and restarts discovery.
        button.setOnClickListener(v -> {
            searchBlueTooth();
        });
    }

    private void searchBlueTooth() {
        // Skips the scan while the activity is closing.
        if (isFinishing()) {
            return;
        }
        // The receiver is registered before startDiscovery so that no found-device broadcast is
        // missed.
        registerReceiver();
        loaDialog.setLoadText("正在搜索...");
        loaDialog.show();
        mBtAdapter.startDiscovery();
    }

    private void registerReceiver() {
        //注册蓝牙消息接收广播
        IntentFilter blueToothFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        blueToothFilter.addAction(BluetoothDevice.ACTION_FOUND);
        blueToothFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(blueToothReceiver, blueToothFilter);
        isUnRegisterBR = false;
    }

    private void unRegisterReceiver() {
        try {
            // Unregisters only when the flag says the receiver was not already removed by
            // onReceive.
            if (!isUnRegisterBR) {
                unregisterReceiver(blueToothReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private final BroadcastReceiver blueToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only a device whose name equals one of the two listed names is taken; other
                // found devices are ignored and discovery goes on. A null name simply fails both
                // equals checks.
                if ("ALX SPP".equals(device.getName()) || "WWKECG".equals(device.getName())) {
                    // Discovery is cancelled before connecting and the receiver is removed, so a
                    // later discovery-finished broadcast cannot post BT_SEARCH_FINISH over the
                    // connecting state.
                    mBtAdapter.cancelDiscovery();
                    connText.setText("正在连接");
                    loaDialog.setLoadText("正在连接...");
                    btDevice = device;
                    new BlueToothThread().start();
                    unregisterReceiver(this);
                    isUnRegisterBR = true;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery ended without a matching device: the result goes through handler and
                // the receiver stops listening.
                mBtAdapter.cancelDiscovery();
                handler.sendEmptyMessage(BT_SEARCH_FINISH);

                unregisterReceiver(this);
                isUnRegisterBR = true;
            }
        }
    };

    /**
     * Runs the blocking connect off the main thread; results reach the UI only through handler
     * messages.
     */
    class BlueToothThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                // If creating the socket throws, socket keeps whatever it held before, and the
                // null check below reports failure when that is null.
                socket = btDevice.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (socket == null) {
                handler.sendEmptyMessage(BT_CONNECT_FAILED);
                return;
            }
            try {
                // connect blocks until it succeeds or throws; exceptions are only printed, and the
                // outcome is read from isConnected below.
                socket.connect();
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A connected socket is stored on the application object before success is posted, so
            // the next screen can read it.
            if (socket.isConnected()) {
                ECGVideoApplication.getInstance().setSocket(socket);
                handler.sendEmptyMessage(BT_CONNECT_SUCCESS);
            } else {
                try {
                    // A socket that did not connect is closed before the failure is reported.
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(BT_CONNECT_FAILED);
            }
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views even for
     * messages sent from BlueToothThread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BT_SEARCH_FINISH:
                    // Each case returns early if the activity is finishing, so the dialog and
                    // views are not used after finish.
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    connText.setText("请您确认自己的设备蓝牙是否打开，查看设备电池电量是否充足");
                    break;
                case BT_CONNECT_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    connText.setText("设备连接失败！");
                    break;
                case BT_CONNECT_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    connText.setText("设备连接成功！");
                    Intent intent;
                    // The next screen depends on a per-user flag looked up by the stored id card
                    // number: true opens ECGReadyActivity, false opens ECGTestActivity.
                    if (PreferUtils.getIntance().isPlayVideo(PreferUtils.getIntance().getIdCardNo())) {
                        intent = new Intent(OPPOActivity.this, ECGReadyActivity.class);
                    } else {
                        intent = new Intent(OPPOActivity.this, ECGTestActivity.class);
                    }
                    startActivity(intent);
                    // Closing this screen keeps Back from returning to the scan.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver only if it is still registered according to isUnRegisterBR.
        unRegisterReceiver();
    }


    /**
     * Closes the screen; the receiver is removed later in onDestroy.
     */
    public void onBack(View view) {
        finish();
    }
}
