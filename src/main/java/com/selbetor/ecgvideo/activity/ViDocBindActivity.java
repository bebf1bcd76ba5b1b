/*
 * Binds a Bluetooth ECG recorder to the current user and then opens the video-doctor call screen.
 * The button starts discovery, and the broadcast receiver hands the first device with a matching
 * name to a BTBindThread. The handler then drives every later step from the message codes that
 * thread and ExecutorThreadUtils post to it: a reported serial starts the bind task, success logs
 * in through HHDoctor, a device-found result asks for agreement before an account is created, and
 * a pay-required result opens the purchase screen. The shared loading dialog and the
 * isUnRegisterBR flag carry state between these callbacks.
 */
package com.selbetor.ecgvideo.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.dao.HHAccountDao;
import com.selbetor.ecgvideo.ecgbtutil.BTBindThread;
import com.selbetor.ecgvideo.ecgbtutil.EcgDataParser24;
import com.selbetor.ecgvideo.ecgbtutil.ExecutorThreadUtils;
import com.selbetor.ecgvideo.galmenix.CallSelectorAct;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.ecgvideo.wxapi.WXPayEntryActivity;
import com.selbetor.model.domain.model.HHAccount;

public class ViDocBindActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout bindLyt, serviLyt, weishaLyt;
    private Button bindBtn, serviBtn, weishaBtn;
    private EditText serviNumET;
    private BluetoothAdapter mBtAdapter;//蓝牙
    private String idCardNo;
    private ExecutorThreadUtils threadUtils;
    private BTBindThread btBindThread;
    private String reson;
    private String serviceReson;
    private int type;

    /**
     * These codes are private, so any class posting to the handler must send the same integer
     * values for the matching case to run.
     */
    private final int SERVICENUM_FAILED = 803;
    private final int SERVICENUM_SUCCESS = 800;
    private final int SERVICENUM_TIMEOUT = 801;
    private final int SERVICENUM_BUYFAILED = 802;

    private final int BT_CONNECT_FAILED = 997;    //蓝牙连接失败
    private final int BT_CONNECTED = 996;
    private final int BT_SENDMSG_FAILED = 993;   //蓝牙指令发送失败

    private final int DEVICE_GET_NULL = 994;      //设备未录入云端
    private final int DEVICE_IS_BYOTHER_BINDED = 995;  //设备被别人绑定
    private final int DEVICE_BIND_FAILED = 998;    //绑定设备失败
    private final int NETWORK_IS_TIMEOUT = 1004;  //网络超时

    private final int DEVICE_BIND_SUCCESS = 999;  //设备绑定成功
    private final int BIND_DEVICE_PAY = 989;  //绑定设备时需要支付
    private final int DEVICE_GET_SUCCESS = 990;  //获取设备成功
    private final int DEVICE_BIND_ING = 991;//正在绑定
    private final int OBTAIN_SERIAL = 980;//获得序列号


    /**
     * Set when the receiver unregisters itself after a device matches, so a new search registers
     * it again and onDestroy does not unregister it twice.
     */
    private boolean isUnRegisterBR = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidocset);

        bindLyt = findViewById(R.id.vidocset_bindlyt);
        serviLyt = findViewById(R.id.vidocset_servilyt);
        weishaLyt = findViewById(R.id.vidocset_weishalyt);
        bindBtn = findViewById(R.id.vidocset_bindbtn);
        serviBtn = findViewById(R.id.vidocset_servibtn);
        weishaBtn = findViewById(R.id.vidocset_weishabtn);
        serviNumET = findViewById(R.id.vidocset_servinum);

        idCardNo = PreferUtils.getIntance().getIdCardNo();
        // The user can cancel the search dialog; the discovery-finished branch then finds it
        // hidden and does nothing.
        loaDialog.setCancelable(true);

        bindLyt.setVisibility(View.VISIBLE);
        serviLyt.setVisibility(View.GONE);
        weishaLyt.setVisibility(View.GONE);
        loaDialog.setLoadText("正在搜索蓝牙设备");

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returning here skips registering the receiver, the click listener and threadUtils, so
        // the rest of the screen stays inert on phones without Bluetooth.
        if(mBtAdapter == null){
            ToastUtil.showShort(this,"该设备不支持蓝牙");
            return;
        }
        if(!mBtAdapter.isEnabled()){
            // enable() returns before the adapter is actually on, so discovery may only work once
            // the user taps again later.
            mBtAdapter.enable();
        }
        registerReceiver();
        bindBtn.setOnClickListener(this);

        threadUtils = new ExecutorThreadUtils(handler);
    }

    public void onBack(View v){  finish(); }

    private void loginHH() {
        loaDialog.show();
        // The token is read from preferences under the ID card number. On success, loginForward
        // closes this screen, so nothing after the login runs here.
        HHDoctor.login(this, PreferUtils.getIntance().getHHUserToken(idCardNo), new HHLoginListener() {
            @Override
            public void onSuccess() {
                loginForward();
            }
            @Override
            public void onError(String s) {
                if(!isFinishing())
                    loaDialog.dismiss();
                ToastUtil.showShort(ViDocBindActivity.this,s);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == bindBtn){
            if(mBtAdapter == null) {
                finishDialog("您的手机不支持蓝牙");
                return;
            }
            // When CommUtils.isOPen reports false on a Huawei-branded phone, the search is refused
            // with a toast asking the user to turn on location.
            if (!CommUtils.isOPen(this) && Build.BRAND.equalsIgnoreCase("huawei")) {
                ToastUtil.showShort(this, "请您开启GPS位置信息开关，否则不能搜索蓝牙设备。");
                return;
            }
            connectBlueTooth();
        }
    }

    private void loginForward() {
        loaDialog.dismiss();
        startActivity(new Intent(this, CallSelectorAct.class));
        finish();
    }

    //-----------------------搜索蓝牙
    private void connectBlueTooth(){
        // The receiver is registered only when it removed itself after an earlier match, so a
        // retry after a failed bind still gets discovery broadcasts.
        if(isUnRegisterBR){
            registerReceiver();
            isUnRegisterBR = false;
        }
        loaDialog.show();
        mBtAdapter.startDiscovery();
    }

    private void registerReceiver() {
        IntentFilter ifilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        ifilter.addAction(BluetoothDevice.ACTION_FOUND);
        ifilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(buleToothReceiver, ifilter);
    }

    private void unRegisterReceiver(){
        if(!isUnRegisterBR){
            try {
                // The catch absorbs the exception thrown when the receiver was never registered,
                // as happens when onCreate returned early for lack of an adapter.
                unregisterReceiver(buleToothReceiver);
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

    private final BroadcastReceiver buleToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { //在onCreat注册广播后，该函数会在每次搜索到蓝牙后回调
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice bd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); //获取蓝牙对象
                // The first device whose name is one of these two wins. A device with no name
                // gives null, which equals() treats as no match.
                if("ALX SPP".equals(bd.getName()) || "WWKECG".equals(bd.getName())) {  //筛选指定蓝牙设备
                    mBtAdapter.cancelDiscovery();
                    loaDialog.setLoadText("正在连接");
                    btBindThread = new BTBindThread(bd,handler,ecgDataGetListener);
                    btBindThread.start();
                    // Unregistering inside the same callback means the discovery-finished
                    // broadcast caused by cancelDiscovery is never received, so that branch only
                    // handles searches that found nothing.
                    unregisterReceiver(this);
                    isUnRegisterBR = true;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if(loaDialog.isShowing()){
                    loaDialog.dismiss();
                    mBtAdapter.cancelDiscovery();
                    finishDialog("没有搜索到蓝牙设备，请确保蓝牙是否打开");
                    // A failed search clears the stored Bluetooth MAC for this user.
                    PreferUtils.getIntance().setECGDeviceBTMAC(PreferUtils.getIntance().getIdCardNo(),"");
                }
            }
        }
    };

    /**
     * Samples delivered here are ignored; this screen uses the connection only to bind the device.
     */
    private EcgDataParser24.EcgDataGetListener ecgDataGetListener = new EcgDataParser24.EcgDataGetListener() {
        @Override
        public void GetEcgData(int[] ecgdata, int len, boolean[] zwei_sec_status, boolean HaveTransfor, int nAlarm) {

        }
    };

    /**
     * Built on the main thread without an explicit looper, so it runs messages from the worker
     * threads on the UI thread. Most cases check isFinishing first so that no dialog is shown on a
     * closing activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEVICE_GET_SUCCESS:
                    if(isFinishing()) return;
                    loaDialog.dismiss();
                    showStateegment();
                    break;
                case DEVICE_IS_BYOTHER_BINDED:
                    if(isFinishing()) return;
                    loaDialog.dismiss();
                    finishDialog("您的设备已被别人绑定，请联系客服：400-000-0000");
                    break;
                case DEVICE_GET_NULL:
                    if(isFinishing()) return;
                    loaDialog.dismiss();
                    finishDialog("您的设备还未录入云端中，暂无法使用，请联系客服：400-000-0000");
                    break;
                case DEVICE_BIND_FAILED:
                    if(isFinishing()) return;
                    loaDialog.dismiss();
                    String msgText = (String) msg.obj;
                    finishDialog("绑定失败，原因：" + msgText);
                    break;
                case NETWORK_IS_TIMEOUT:
                case BT_CONNECT_FAILED:
                    if(isFinishing()) return;
                    loaDialog.dismiss();
                    // For these two codes, msg.obj carries the text to show, and it is kept in
                    // reson.
                    reson = (String) msg.obj;
                    finishDialog(reson);
                    break;
                case BT_SENDMSG_FAILED:
                    if(isFinishing()) return;
                    loaDialog.dismiss();
                    finishDialog("与设备通信失败，请检查电量是否充足或者重启设备");
                    break;
                case DEVICE_BIND_ING:
                    loaDialog.setLoadText("正在绑定，请稍候...");
                    break;
                case OBTAIN_SERIAL:
                    if(isFinishing()) return;
                    // msg.obj is "<serial> <mac>", as BTBindThread reports it.
                    String[] serialMac = ((String) msg.obj).split(" ");
                    // For example, "SN01 00:11:22:33:44:55" gives serial "SN01" and MAC
                    // "00:11:22:33:44:55". A string without a space would make index 1 throw.
                    threadUtils.bindDeviceTask(serialMac[0], serialMac[1]);
                    break;
                case DEVICE_BIND_SUCCESS:
                    if(isFinishing()) return;
                    loaDialog.dismiss();
                    loginHH();
                    break;

                case BIND_DEVICE_PAY:
                    if(isFinishing()) return;
                    loaDialog.dismiss();
                    // Leads to the purchase screen, whose return is checked in onActivityResult
                    // under request code 600.
                    skipClassDialog("您尚未开通视频医生服务，如需开通，请点击“立即购买”");
                    break;
                case SERVICENUM_SUCCESS:
                    if(isFinishing()) return;
                    loaDialog.dismiss();
                    loginHH();
                    break;

                case SERVICENUM_BUYFAILED:
                    if(isFinishing()) return;
                    loaDialog.dismiss();
                    finishDialog("开通视频医生失败，请联系客服");
                    break;
                case SERVICENUM_TIMEOUT:
                    if(isFinishing()) return;
                    loaDialog.dismiss();
                    finishDialog("网络连接超时，请稍候再试");
                    break;
                case SERVICENUM_FAILED:
                    if(isFinishing()) return;
                    loaDialog.dismiss();
                    noticeDialog(serviceReson);
                    break;
            }
        }
    };

    /**
     * 隐私声明弹框
     */
    private void showStateegment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_statement, null);
        builder.setView(view);
        // Agreeing shows the loading dialog again and starts account creation on the worker;
        // declining closes the screen. The dialog cannot be dismissed without a choice.
        builder.setPositiveButton("同意",(dialog, which) ->{
            loaDialog.show();
            threadUtils.createHHDoctor();
            dialog.dismiss();
        });
        builder.setNegativeButton("取消",(dialog, which) -> {
            finish();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 开通服务提示
     */
    protected void skipClassDialog(String msg){
        AlertDialog.Builder skipNormalDialog = new AlertDialog.Builder(this);
        skipNormalDialog.setTitle("提示");
        skipNormalDialog.setMessage(msg);
        // Request code 600 must match the check in onActivityResult. The extra type 1 is read by
        // the purchase screen.
        skipNormalDialog.setPositiveButton("立即购买",(dialog, which) -> {
            Intent intent1 = new Intent(ViDocBindActivity.this, WXPayEntryActivity.class);
            intent1.putExtra("type", 1);
            startActivityForResult(intent1,600);
            dialog.dismiss();
        });
        // Cancelling only closes the prompt, so the user stays on this screen and can search
        // again.
        skipNormalDialog.setNegativeButton("取消",(dialog, which) -> {
            dialog.dismiss();
        });
        skipNormalDialog.setCancelable(false);
        skipNormalDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored. Success is decided by whether both a stored token and a
        // local HHAccount now exist for this ID card number, and either one missing counts as not
        // activated.
        if(requestCode == 600){
            HHAccount hhAccount = HHAccountDao.getInstance(idCardNo).getHHAccount(idCardNo);
            if(TextUtils.isEmpty(PreferUtils.getIntance().getHHUserToken(idCardNo)) || hhAccount == null){
                ToastUtil.showShort(this,"视频医生服务未开通");
                finish();
            }else{
                callVDialog("您已开通的视频医生，是否拨打视频医生？");
            }
        }
    }

    protected void callVDialog(String str){
        AlertDialog.Builder skipNormalDialog = new AlertDialog.Builder(this);
        skipNormalDialog.setTitle("提示");
        skipNormalDialog.setMessage(str);
        skipNormalDialog.setPositiveButton("确定",(dialog, which) -> {
            // On confirm, loginHH logs in and then moves to the call screen; on cancel, the screen
            // closes.
            loginHH();  //跳转到视频医生
            dialog.dismiss();
        });
        skipNormalDialog.setNegativeButton("取消",(dialog, which) -> {
            finish();
            dialog.dismiss();
        });
        skipNormalDialog.setCancelable(false);
        skipNormalDialog.show();
    }
}
