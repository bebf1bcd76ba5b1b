/*
 * Drives the home screen: a three-card banner that advances on its own, an unread-message badge,
 * the name of the selected family member, and buttons that lead to the ECG test, a store web page,
 * the video doctor, a video guide, family members and messages. Click handlers show the loading
 * dialog and start background work through ExecutorThreadUtils, which shares this fragment's
 * handler; the handler then acts on each result by its `what` code. Between onStart and onStop,
 * isOnStart is true, the fragment observes BaseNotifyObserver for new messages, and a scheduler
 * moves the banner. When isScanner is true (trial mode), most features only show a prompt that
 * leads to login.
 */
package com.selbetor.ecgvideo.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.permissionx.guolindev.PermissionX;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.activity.ECGBindActivity;
import com.selbetor.ecgvideo.activity.ECGReadyActivity;
import com.selbetor.ecgvideo.activity.ECGTestActivity;
import com.selbetor.ecgvideo.activity.FamliyGroupActivity;
import com.selbetor.ecgvideo.activity.HTMLActivity;
import com.selbetor.ecgvideo.activity.LoginActivity;
import com.selbetor.ecgvideo.activity.MessageListActivity;
import com.selbetor.ecgvideo.activity.OPPOActivity;
import com.selbetor.ecgvideo.activity.ViDocBindActivity;
import com.selbetor.ecgvideo.activity.VideoGuideActivity;
import com.selbetor.ecgvideo.adapter.CardPagerAdapter;
import com.selbetor.ecgvideo.adapter.PatientAdapter;
import com.selbetor.ecgvideo.dao.AppNotificationMessageDao;
import com.selbetor.ecgvideo.dao.PatientDao;
import com.selbetor.ecgvideo.domain.CardItem;
import com.selbetor.ecgvideo.ecgbtutil.ExecutorThreadUtils;
import com.selbetor.ecgvideo.galmenix.CallSelectorAct;
import com.selbetor.ecgvideo.service.BaseNotifyObserver;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.ecgvideo.view.CirclePageIndicator;
import com.selbetor.ecgvideo.view.LoadingDialog;
import com.selbetor.ecgvideo.wxapi.WXPayEntryActivity;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.Patient;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener, Observer {
    /**
     * Holds the three banner cards; ScrollTask uses its count to wrap the page index.
     */
    private CardPagerAdapter mCardAdapter;
    private PopupWindow pop;
    private View view;
    private ViewPager viewPager;
    private TextView titleName;
    private RelativeLayout switchNameLyt, msgLayout;
    private ListView patientListView;
    private PatientAdapter patientAdapter;
    private TextView msgCountTV;
    private ImageView groupIMG;
    /**
     * Built in onCreate and handed to ExecutorThreadUtils; every view change that starts on
     * another thread is posted through it.
     */
    Handler handler;
    /**
     * MESSAGE_COUNT and VIEWPAGER_FLASH are sent from this class. The other codes are never sent
     * here, so they come back from the ExecutorThreadUtils that holds this handler.
     */
    private final int MESSAGE_COUNT = 100;
    private final int VIEWPAGER_FLASH = 20000;
    private final int OBTAIN_BY_TOKEN_SUCCESS = 8000;//百洋登陆成功
    private final int OBTAIN_BY_TOKEN_FAILED = 8001;//百洋登陆失败
    private final int CHECK_VIDEO_DOCTOR_SUCCESS = 6000;
    private final int CHECK_VIDEO_DOCTOR_FAILED = 6004;
    private final int BIND_DEVICE_PAY = 989;
    private final int DEVICE_BIND_SUCCESS = 999;
    private final int DEVICE_BIND_FAILED = 998;
    private final int DEVICE_GET_SUCCESS = 990;
    private final int NETWORK_IS_TIMEOUT = 1004;
    private final int DEVICE_GET_NULL = 994;
    private TextView videoMsg;
    private ExecutorThreadUtils exThreadUtils;
    private LinearLayout ecgTestBtn, h5StoreBtn, viDocBtn, viGuideBtn;
    /**
     * True only between onStart and onStop. Result handlers return early when it is false, so no
     * dialog or toast is shown for a stopped fragment.
     */
    private boolean isOnStart;
    private LoadingDialog loaDialog;
    /**
     * Copied from PreferUtils.getIsRegister() in initInfo. When true, the screen runs in trial
     * mode: features are blocked and the ECG test skips the member and serial checks.
     */
    private boolean isScanner;
    private String idCardNo, hhUserToken;
    private CirclePageIndicator circlePageIndicator;
    /**
     * Written by ScrollTask on the scheduler thread and by onPageSelected on the main thread, so a
     * manual swipe changes where the next automatic step starts.
     */
    private int currentItem = 0;
    private ScheduledExecutorService scheduledExecutorService;
    private InputStream bannerIS1, bannerIS2, bannerIS3;
    private BluetoothAdapter mBtAdapter;
    /**
     * Result of PreferUtils.isDeviceUse for the current account; when false, the ECG test button
     * only shows a notice.
     */
    private boolean isUse;
    private static final int REQUEST_CODE_BLUETOOTH_ON = 1313;//打开蓝牙

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment and reused by every flow that waits on background work.
        loaDialog = new LoadingDialog(getActivity());
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Reads the unread count from the database on the handler's thread. Observer
                // updates and onStart both end up here.
                if (msg.what == MESSAGE_COUNT) {
                    int unreadMsgCount = AppNotificationMessageDao.getAppInstance(idCardNo).getUnreadMsgCount();
                    if (unreadMsgCount <= 0) {
                        msgCountTV.setVisibility(View.GONE);
                    } else {
                        msgCountTV.setVisibility(View.VISIBLE);
                    }
                    // Example: 0 hides the badge (its text is still set to "0"), 7 shows "7", and
                    // 12 shows "9+".
                    if (unreadMsgCount < 10) {
                        msgCountTV.setText("" + unreadMsgCount);
                    } else {
                        msgCountTV.setText("9+");
                    }
                }
                // Only applies the index that ScrollTask already computed, so the ViewPager is
                // touched on the handler's thread alone.
                if (msg.what == VIEWPAGER_FLASH) {
                    viewPager.setCurrentItem(currentItem);
                }
                if (msg.what == CHECK_VIDEO_DOCTOR_FAILED) {
                    String errorMsg = (String) msg.obj;
                    // Returning here ends handleMessage. Each message carries a single `what`, so
                    // no other branch is skipped.
                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    ToastUtil.showShort(getActivity(), errorMsg);
                }
                if (msg.what == CHECK_VIDEO_DOCTOR_SUCCESS) {
                    // Below 0 shows the expired dialog (type 0). From 0 to 29 it shows the renewal
                    // prompt (type 1). 30 or more logs in directly. Example: 15 gives type 1, and
                    // choosing "下次再说" there still calls loginHH.
                    int availableService = (int) msg.obj;

                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    if (availableService < 0) {
                        skipClassDialog("您的视频医生服务已过期，是否续费？", getActivity(), 0);
                    } else if (availableService < 30) {
                        skipClassDialog("您的视频医生服务即将过期，是否立即续费？", getActivity(), 1);
                    } else {
                        loginHH();
                    }
                }
                // Shows the statement dialog; its agree button starts createHHDoctor, which goes
                // through the loading dialog again.
                if (msg.what == DEVICE_GET_SUCCESS) {
                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    showStatement();
                }
                if (msg.what == NETWORK_IS_TIMEOUT) {
                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    ToastUtil.showShort(getActivity(), "网络连接超时，请改善网络后重试");
                }
                if (msg.what == BIND_DEVICE_PAY) {
                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    skipClassDialog("您尚未开通视频医生服务，如需开通，请点击“立即购买”", getActivity(), 2);
                }
                if (msg.what == DEVICE_GET_NULL) {
                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    // The serial number shown to the user comes from preferences, keyed by the ID
                    // card number stored there.
                    String idCardNo1 = PreferUtils.getIntance().getIdCardNo();
                    String serialNo = PreferUtils.getIntance().getSerialNo(idCardNo1);
                    noticeDialog("没有获取到您的设备，请联系客服，您的设备序列号：" + serialNo);
                }
                if (msg.what == DEVICE_BIND_FAILED) {
                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    String obj2 = (String) msg.obj;
                    noticeDialog("绑定失败，原因：" + obj2);
                }
                // Logs out any existing HHDoctor session first, so loginHH goes through
                // HHDoctor.login rather than forwarding straight to CallSelectorAct.
                if (msg.what == DEVICE_BIND_SUCCESS) {
                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    ToastUtil.showShort(getActivity(), "您已成功开通视频医生服务");
                    if (HHDoctor.isLoggedIn(getActivity())) {
                        HHDoctor.logOut(getActivity());
                    }
                    loginHH();
                }
                if (msg.what == OBTAIN_BY_TOKEN_FAILED) {
                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    String obj1 = (String) msg.obj;
                    noticeDialog("鉴权失败，原因：" + obj1);
                }
                // Opens the store page in HTMLActivity, with the returned token appended as a
                // query parameter to CommUtils.by_h5_store.
                if (msg.what == OBTAIN_BY_TOKEN_SUCCESS) {
                    if (!isOnStart) {
                        return;
                    }
                    loaDialog.dismiss();
                    String tokenResult = (String) msg.obj;
                    Intent intent = new Intent(getActivity(), HTMLActivity.class);
                    intent.putExtra("url", CommUtils.by_h5_store + "?cooperation_id=5wehealth&token=" + tokenResult);
                    intent.putExtra("title", "health_store");
                    startActivity(intent);

                }
            }
        };
        // Binds background tasks to this handler so their replies reach handleMessage.
        exThreadUtils = new ExecutorThreadUtils(handler);
        // Null on hardware without Bluetooth; onClick checks for this before starting an ECG test.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() is non-null only after onCreateView has
        // returned.
        viewPager = getView().findViewById(R.id.fraghome_advert_vp);
        ecgTestBtn = getView().findViewById(R.id.fraghome_ecgtest);
        h5StoreBtn = getView().findViewById(R.id.fraghome_h5store);
        viDocBtn = getView().findViewById(R.id.fraghome_videodoc);
        msgCountTV = getView().findViewById(R.id.fraghome_msg_unread_num);
        groupIMG = getView().findViewById(R.id.fraghome_famliy_group);
        msgLayout = getView().findViewById(R.id.fraghome_msg_layout);
        titleName = getView().findViewById(R.id.fraghome_title_name);
        switchNameLyt = getView().findViewById(R.id.fraghome_titlname_layout);
        circlePageIndicator = getView().findViewById(R.id.fraghome_indicator);
        viGuideBtn = getView().findViewById(R.id.fraghome_videoguide);
        videoMsg = getView().findViewById(R.id.fraghome_video_msg);


        mCardAdapter = new CardPagerAdapter(getActivity());
        // If an asset fails to open, its stream stays null; closeBanner skips nulls.
        try {
            bannerIS1 = getActivity().getAssets().open("banner1.jpg");
            bannerIS2 = getActivity().getAssets().open("banner2.jpg");
            bannerIS3 = getActivity().getAssets().open("banner3.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each stream is fully decoded into a bitmap before the close calls below, so closing
        // cannot cut a decode short.
        mCardAdapter.addCardItem(new CardItem("如何查看心电检测仪1", BitmapFactory.decodeStream(bannerIS1)));
        mCardAdapter.addCardItem(new CardItem("如何查看心电检测仪2", BitmapFactory.decodeStream(bannerIS2)));
        mCardAdapter.addCardItem(new CardItem("如何查看心电检测仪3", BitmapFactory.decodeStream(bannerIS3)));
        closeBanner(bannerIS1);
        closeBanner(bannerIS2);
        closeBanner(bannerIS3);

        viewPager.setAdapter(mCardAdapter);
        // A limit of 3 keeps all three banner pages alive, so auto-scrolling does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(3);
        circlePageIndicator.setViewPager(viewPager);
        // Restores the last index, because currentItem survives when the view is recreated.
        viewPager.setCurrentItem(currentItem);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps currentItem in step with manual swipes. Example: after a swipe to page 2,
                // the next tick wraps to 0.
                currentItem = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Rebuilds the helper with the same handler; tasks from both instances report to it.
        exThreadUtils = new ExecutorThreadUtils(handler);
        viDocBtn.setOnClickListener(this);
        groupIMG.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        ecgTestBtn.setOnClickListener(this);
        h5StoreBtn.setOnClickListener(this);
        viGuideBtn.setOnClickListener(this);
        switchNameLyt.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        isOnStart = true;
        // Results that arrived while stopped were dropped, so a loading dialog left open is closed.
        loaDialog.dismiss();
        initInfo();
        // Paired with deleteObserver in onStop, so message notifications arrive only while the
        // fragment is started.
        BaseNotifyObserver.getInstance().addObserver(this);
        // Refreshes the badge each time the screen returns, since messages may have been read
        // elsewhere.
        handler.sendEmptyMessage(MESSAGE_COUNT);
        // A new executor is needed on every start, because onStop shuts the previous one down and
        // a shut-down executor accepts no tasks. The first step comes after 1 second, then one
        // every 3 seconds.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
    }

    /**
     * Re-reads the account, HH token and selected member from preferences on every start, so
     * changes made on other screens show here.
     */
    private void initInfo() {
        isScanner = PreferUtils.getIntance().getIsRegister();
        idCardNo = PreferUtils.getIntance().getIdCardNo();
        hhUserToken = PreferUtils.getIntance().getHHUserToken(idCardNo);
        String selectedPatid = PreferUtils.getIntance().getSelectedPatid(idCardNo);
        // Trial mode hides the family button and gives the video doctor and store buttons the
        // disabled background.
        if (isScanner) {
            titleName.setText("当前为体验模式");
            groupIMG.setVisibility(View.GONE);
            videoMsg.setText("视频医生\n(不可用)");
            viDocBtn.setBackgroundResource(R.drawable.video_doctor_disable_bg);
            h5StoreBtn.setBackgroundResource(R.drawable.video_doctor_disable_bg);
        } else {
            PatientDao patientDao = PatientDao.getInstance(idCardNo);
            Patient patientByPatid = patientDao.getPatientByPatid(selectedPatid);
            // If no patient matches the saved ID, the title keeps whatever text it already had.
            if (patientByPatid != null) {
                if (TextUtils.isEmpty(patientByPatid.getNickName())) {
                    titleName.setText(patientByPatid.getName());
                } else {
                    titleName.setText(patientByPatid.getNickName());
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isOnStart = false;
        // Stops further ScrollTask runs. A task already posted to the handler may still move the
        // pager once.
        scheduledExecutorService.shutdown();
        BaseNotifyObserver.getInstance().deleteObserver(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK continues to the screen-routing step. A cancel only explains that Bluetooth is
        // needed.
        if (requestCode == REQUEST_CODE_BLUETOOTH_ON) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    ecgTestNext();
                    break;
                case Activity.RESULT_CANCELED:
                    ToastUtil.showShort(getActivity(), "测量心电需要开启蓝牙");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called by the PermissionX callback in onClick. A partial grant (false) does nothing, so the
     * user must tap again.
     */
    public void setGrantResult(boolean result) {
        if (result) {
            ecgTestNext();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by identity against the stored fields.
        if (v == h5StoreBtn) {
            if (isScanner) {
                skipClassDialog("您目前正在试用，不可以使用百洋健康药房。请前往注册或登录！");
                return;
            }
            if (!CommUtils.isNetWorkConnected(getActivity())) {
                ToastUtil.showShort(getActivity(), "网络不可用");
                return;
            }
            loaDialog.show();
            // The token result comes back as OBTAIN_BY_TOKEN_SUCCESS or OBTAIN_BY_TOKEN_FAILED.
            exThreadUtils.byTokenTask();
        }
        if (v == viDocBtn) {
            if (isScanner) {
                skipClassDialog("您目前正在试用，不可以使用视频医生。请前往注册或登录！");
                return;
            }
            if (!CommUtils.isNetWorkConnected(getActivity())) {
                ToastUtil.showShort(getActivity(), "网络不可用");
                return;
            }
            // With a token, the service is checked. Without a token but with a serial, the device
            // is fetched. With neither, ViDocBindActivity opens with type 1. The token is re-read
            // because it may have been saved after initInfo ran.
            String serialNo = PreferUtils.getIntance().getSerialNo(idCardNo);
            hhUserToken = PreferUtils.getIntance().getHHUserToken(idCardNo);
            if (TextUtils.isEmpty(hhUserToken)) {
                if (!TextUtils.isEmpty(serialNo)) {
                    loaDialog.show();
                    // A loading dialog that cannot be cancelled stays up until a handler branch
                    // dismisses it.
                    loaDialog.setCancelable(false);
                    exThreadUtils.obtainECGDevice();
                } else {
                    Intent intent = new Intent(getActivity(), ViDocBindActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            } else {
                loaDialog.show();
                loaDialog.setCancelable(false);
                exThreadUtils.checkVideoDoctor();
            }
        }
        if (v == ecgTestBtn) {
            isUse = PreferUtils.getIntance().isDeviceUse(idCardNo);
            Log.e("TAG", "idCardNo is " + idCardNo + "   isUse " + isUse);
            if (!isUse) {
                noticeDialog("您已违反租赁合约，暂时不能使用测心电功能，请联系客服解决。客服电话：400-555-0100.");
                return;
            }

            // The checks run in order: lease status, Bluetooth hardware, Bluetooth enabled, then
            // permissions. The first failure stops the flow.
            if (mBtAdapter == null) {
                ToastUtil.showShort(getActivity(), "该设备不支持蓝牙");
                return;
            }
            if (!mBtAdapter.isEnabled()) {
                noticeDialog("系统蓝牙还未打开，请手动打开蓝牙开关。");
                return;
            }

            // SDK_INT above 30 means API 31 or later, where the runtime Bluetooth permissions
            // (scan, connect, advertise) exist. Older versions ask for location and storage
            // instead.
            if (Build.VERSION.SDK_INT > 30) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // PermissionX shows the rationale, requests the permissions, and offers the
                    // settings page for permanent denials. The final result goes to
                    // setGrantResult.
                    PermissionX.init(this)
                            .permissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION)
                            .explainReasonBeforeRequest()
                            .onExplainRequestReason((scope, deniedList) -> {
                                String message = "应用将申请读写本机存储权限，用于存储您的心电图数据，方便您随时查看历史测量结果，也便于后续数据管理与分析；\n\n申请定位权限，用于获取您的测量位置，以便在紧急情况下，为您提供及时有效的医疗支持。";
                                scope.showRequestReasonDialog(deniedList, message, "确认", "取消");
                            })
                            .onForwardToSettings((scope, deniedList) -> {
                                scope.showForwardToSettingsDialog(deniedList, "请在应用设置页手动授权", "确认", "取消");
                            })
                            .request((allGranted, grantedList, deniedList) -> setGrantResult(allGranted));
                    // Returns because ecgTestNext will run from the permission callback, if it
                    // runs at all.
                    return;
                }
                // All permissions are already held, so the flow continues at once.
                ecgTestNext();
            } else {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionX.init(this)
                            .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .explainReasonBeforeRequest()
                            .onExplainRequestReason((scope, deniedList) -> {
                                String message = "应用将申请读写本机存储权限，用于存储您的心电图数据，方便您随时查看历史测量结果，也便于后续数据管理与分析；\n\n申请定位权限，用于获取您的测量位置，以便在紧急情况下，为您提供及时有效的医疗支持。";
                                scope.showRequestReasonDialog(deniedList, message, "确认", "取消");
                            })
                            .onForwardToSettings((scope, deniedList) -> {
                                scope.showForwardToSettingsDialog(deniedList, "请在应用设置页手动授权", "确认", "取消");
                            })
                            .request((allGranted, grantedList, deniedList) -> setGrantResult(allGranted));
                    return;
                }
                ecgTestNext();

            }

        }
        if (v == groupIMG) {
            if (isScanner) {
                skipClassDialog("您目前正在试用，不可以查看家庭成员。请前往注册或登录！");
                return;
            }
            startActivity(new Intent(getActivity(), FamliyGroupActivity.class));
        }
        if (v == msgLayout) {
            if (isScanner) {
                skipClassDialog("您目前正在试用，不可以查看消息。请前往注册或登录！");
                return;
            }
            startActivity(new Intent(getActivity(), MessageListActivity.class));
        }
        if (v == switchNameLyt) {
            if (isScanner) {
                skipClassDialog("您目前正在试用，不可以选择其他家庭成员。请前往注册或登录！");
                return;
            }
            initPatSelectPopWin();
        }
        if (v == viGuideBtn) {
            startActivity(new Intent(getActivity(), VideoGuideActivity.class));
        }
    }

    /**
     * In trial mode: OPPO devices get the pairing prompt; other devices open ECGReadyActivity when
     * isPlayVideo is set, or ECGTestActivity otherwise. Logged-in users also need a selected
     * member, location services on and a serial number.
     */
    private void ecgTestNext() {
        if (isScanner) {
            // The brand comparison is exact and case-sensitive.
            if (Build.BRAND.equals("OPPO")) {
                // OPPOActivity pairs and connects first, then opens the same two screens.
                blueToothConnect("OPPO手机测量前需先与心电设备配对连接。");
            } else {
                if (PreferUtils.getIntance().isPlayVideo(idCardNo)) {
                    startActivity(new Intent(getActivity(), ECGReadyActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ECGTestActivity.class));
                }
            }
        } else {
            String selectedPatid = PreferUtils.getIntance().getSelectedPatid(idCardNo);
            // The member saved by the popup in initPatSelectPopWin is required before testing.
            if (TextUtils.isEmpty(selectedPatid)) {
                ToastUtil.showShort(getActivity(), "请您选择家庭成员");
                return;
            }
            boolean playVideo = PreferUtils.getIntance().isPlayVideo(idCardNo);
            String serialNo = PreferUtils.getIntance().getSerialNo(idCardNo);
            // The toast explains the rule: Bluetooth devices cannot be searched while the location
            // switch is off.
            if (!CommUtils.isOPen(getActivity())) {
                ToastUtil.showShort(getActivity(), "请您开启GPS位置信息开关，否则不能搜索蓝牙设备。");
                return;
            }
            // With no serial, ECGBindActivity opens whether or not video is enabled. Example:
            // video on with a serial gives ECGReadyActivity; video off with a serial gives
            // ECGTestActivity.
            if (playVideo) {
                if (TextUtils.isEmpty(serialNo)) {
                    startActivity(new Intent(getActivity(), ECGBindActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ECGReadyActivity.class));
                }
            } else {
                if (TextUtils.isEmpty(serialNo)) {
                    startActivity(new Intent(getActivity(), ECGBindActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ECGTestActivity.class));
                }
            }
        }
    }

    /**
     * Accepts null for streams whose open failed. A close error is only printed.
     */
    private void closeBanner(InputStream is) {
        if (is == null) {
            return;
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared end of both login paths: it closes the loading dialog and opens CallSelectorAct.
     */
    private void loginForward() {
        loaDialog.dismiss();
        startActivity(new Intent(getActivity(), CallSelectorAct.class));
    }

    /**
     * If HHDoctor already has a session, this forwards at once. Otherwise it logs in with
     * hhUserToken, reading the token from preferences only when the field is empty. A failure
     * dismisses the dialog and shows the SDK's reason.
     */
    private void loginHH() {
        loaDialog.show();
        if (HHDoctor.isLoggedIn(getActivity())) {
            Log.e("TAG", "HOME HH loggedIn");
            loginForward();
        } else {
            if (TextUtils.isEmpty(hhUserToken)) {
                hhUserToken = PreferUtils.getIntance().getHHUserToken(idCardNo);
            }
            HHDoctor.login(getActivity(), hhUserToken, new HHLoginListener() {

                @Override
                public void onSuccess() {
                    loginForward();
                }

                @Override
                public void onError(String reason) {
                    loaDialog.dismiss();
                    ToastUtil.showShort(getActivity(), reason);
                }
            });
        }
    }

    /**
     * Nothing opens when there are no patients (null or empty list); only a toast is shown.
     */
    private void initPatSelectPopWin() {
        PatientDao patientDao = PatientDao.getInstance(idCardNo);
        List<Patient> allPatients = patientDao.getAllPatients();
        if (allPatients == null || allPatients.isEmpty()) {
            ToastUtil.showShort(getActivity(), "您还没有添加过家庭成员");
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        view = getLayoutInflater().inflate(R.layout.pop_patient, null);
        int popWidth = switchNameLyt.getWidth();
        // The popup is as wide as the title area and a quarter of the screen tall. Example: a
        // 1920-pixel-high screen gives 480.
        int popHeight = dm.heightPixels / 4;
        pop = new PopupWindow(view, popWidth, popHeight);
        patientListView = (ListView) view.findViewById(R.id.pop_lv);
        patientAdapter = new PatientAdapter(getActivity());
        pop.setFocusable(true);
        // The leading 00 alpha byte makes this background fully transparent.
        pop.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00F8F8F8")));
        patientListView.setAdapter(patientAdapter);
        patientAdapter.setNameList(allPatients);
        // Tapping a row shows the member's nickname, or the name when the nickname is empty, then
        // saves the selection and closes the popup.
        patientListView.setOnItemClickListener((parent, view, position, id) -> {
            Patient patient = (Patient) parent.getItemAtPosition(position);
            if (TextUtils.isEmpty(patient.getNickName())) {
                titleName.setText(patient.getName());
            } else {
                titleName.setText(patient.getNickName());
            }
            // The selection is saved under the account's ID card number, which is where initInfo
            // and ecgTestNext look it up.
            PreferUtils.getIntance().setSelectedPatid(idCardNo, patient.getIdCardNo());
            pop.dismiss();
        });
        // The popup is anchored under the title area, 6 pixels below it.
        pop.showAsDropDown(switchNameLyt, 0, 6);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof AppNotificationMessage) {
            handler.sendEmptyMessage(MESSAGE_COUNT);
        }
    }

    /**
     * The button labels depend on type: 1 gives "立即续费"/"下次再说", 2 gives "立即购买"/"取消", and any other
     * value gives "确定"/"取消". The positive button always opens WXPayEntryActivity with the same
     * type.
     */
    protected void skipClassDialog(String message, final Context context, final int type) {
        if (getActivity().isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(message);
        String p;
        String n;
        if (type == 1) {
            p = "立即续费";
            n = "下次再说";
        } else {
            p = "确定";
            n = "取消";
        }
        if (type == 2) {
            p = "立即购买";
        }
        builder.setPositiveButton(p, (dialog, which) -> {
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
            dialog.dismiss();
        });
        builder.setNegativeButton(n, (dialog, which) -> {
            // Type 1 means the service has not expired yet, so declining the renewal still goes on
            // to the video doctor.
            if (type == 1) {
                loginHH();
            }
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 显示免责声明
     */
    private void showStatement() {
        // The dialog is skipped if the host activity is finishing, so no window is attached to a
        // closing activity.
        if (getActivity().isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("友情提示");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_statement, null);
        builder.setView(view);
        builder.setPositiveButton("同意", (dialog, which) -> {
            // Clears the loading text before createHHDoctor runs.
            loaDialog.setLoadText("");
            loaDialog.show();
            exThreadUtils.createHHDoctor();
            dialog.dismiss();
        });
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 显示提示信息
     */
    private void noticeDialog(String message) {
        if (getActivity().isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("友情提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 显示体验模式提示
     */
    protected void skipClassDialog(String message) {
        if (getActivity().isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("友情提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", (dialog, which) -> {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            dialog.dismiss();
            getActivity().finish();
        });
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Only the "配对连接" button continues to OPPOActivity; "下次测量" just closes the dialog.
     */
    private void blueToothConnect(String message) {
        if (getActivity().isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("友情提示");
        builder.setMessage(message);
        builder.setPositiveButton("配对连接", (dialog, which) -> {
            dialog.dismiss();
            startActivity(new Intent(getActivity(), OPPOActivity.class));
        });
        builder.setNegativeButton("下次测量", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Runs on the single scheduler thread and only computes the next index; the page change itself
     * is done by the handler.
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {
                // Wraps around the card count. Example: with 3 cards, index 2 becomes 0 and index
                // 0 becomes 1.
                currentItem = (currentItem + 1) % mCardAdapter.getCount();
                handler.obtainMessage(VIEWPAGER_FLASH).sendToTarget();
            }
        }

    }
}
