/*
 * Runs a one-to-one audio/video consultation screen that starts as an incoming call, an outgoing
 * call to a doctor, or a queue wait, and swaps the incoming view for the chat view once the call
 * connects. Static launchers build an Intent with the order id, doctor, call data and a source
 * code. initView registers the call observers, and initData either builds the view models or first
 * asks for permissions. SDK state callbacks and the hang-up, ack, control and custom-notification
 * observers all feed the shared ChatVM and the incoming view's InComingVM, and most failure paths
 * end in failFinish or onCancelSend. onSaveInstanceState writes chat state into a Bundle that
 * onCreate and doInit read back after recreation.
 */
package com.galmenix.android.sdk.module.video.avchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.medicRecord.RecordHelper;
import com.galmenix.android.sdk.module.medicRecord.UploadList;
import com.galmenix.android.sdk.module.medicRecord.UploadListAct;
import com.galmenix.android.sdk.module.permission.PermissionUtils;
import com.galmenix.android.sdk.module.video.avchat.data.HandUpCheck;
import com.galmenix.android.sdk.module.video.avchat.data.Log;
import com.galmenix.android.sdk.module.video.avchat.data.NetQualityReport;
import com.galmenix.android.sdk.module.video.avchat.data.UpdateAVStatus;
import com.galmenix.android.sdk.module.video.avchat.receiver.PhoneCallStateObserver;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.module.video.avchat.sound.ControllerObserver;
import com.galmenix.android.sdk.module.video.avchat.viewModel.ChatVM;
import com.galmenix.android.sdk.module.video.avchat.viewModel.InComingListener;
import com.galmenix.android.sdk.module.video.avchat.viewModel.InComingVM;
import com.galmenix.android.sdk.module.video.avchat.widget.ChatView;
import com.galmenix.android.sdk.module.video.avchat.widget.InComingView;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.utils.HHStatusBarHelper;
import com.galmenix.android.sdk.uikit.widget.dialog.HHTipDialog;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatOnlineAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.Map;

public class HHAvChatAct extends HHActivity implements AVChatStateObserver {

    /**
     * Read from the ACCEPT extra in initData; when true, an incoming (source 1) call is accepted
     * in initInComing without the ringing UI. It is also written back into the saved Bundle.
     */
    private boolean isAutoAccept = false;
    /**
     * Keys for Intent extras and saved state: ORDER_ID is used in both, DOCTOR, ID and IMAGES only
     * in the Bundle, and AVDATA, CMODEL and SOURCE only in the Intent.
     */
    private static final String AVDATA = "AVDATA";
    private static final String CMODEL = "CMODEL";
    private static final String ORDER_ID = "ORDER_ID";
    private static final String DOCTOR = "DOCTOR";
    private static final String IMAGES = "IMAGES";
    private static final String ID = "ID";
    private static final String SOURCE = "SOURCE";
    //视图model
    private ChatVM mViewModel;
    /**
     * Case id of the consultation. It comes from the Intent or the saved Bundle and is replaced in
     * onLineUp. It is passed to every log, status and photo upload call in this class.
     */
    private String mOrderId;

    /**
     * Bound to an InComingVM only after the permission check in initData, which is why many
     * handlers check it and its view model for null.
     */
    InComingView mIncoming;
    ChatView mChatView;

    /**
     * Because the value is "accept", the literal key read in initInComing from the restored Bundle
     * returns the auto-accept flag saved by doSaveInBundle.
     */
    private static final String ACCEPT = "accept";

    /**
     * Callbacks from InComingVM. Accepting switches to the chat view and reports acceptance.
     * Cancel, failure, exception and timeout each end by finishing the activity, most of them
     * after a hang-up status request through onCancelSend.
     */
    private InComingListener mInComingListener = new InComingListener() {
        @Override
        public void onCancel() {
            onCancelSend("call_cancel");
        }

        @Override
        public void onAccept() {
            acceptUI();
            onAcceptSend();
        }

        @Override
        public void onFail(int code) {
            // Combines the localized text for the code with the raw code; for code 9103 the tip is
            // that code's mapped text followed by " code =9103".
            String error = getString(HHAvCallFail.getFailRes(code)) + " code =" + code;
            errorTips(error);
            AvChatNotification.onFail(code);
            // Code 9103 closes locally through doAgreeException with no hang-up request. Any other
            // code first hangs up the incoming view model, when one is bound, and then sends
            // "call_cancel" before finishing.
            if (code == 9103) {
                doAgreeException();
            } else {
                if (mIncoming != null && mIncoming.getViewModel() != null)
                    mIncoming.getViewModel().onlyHandUp();
                onCancelSend("call_cancel");
            }
        }

        @Override
        public void onException(String error) {
            Log.sendLog(HHAvChatAct.this, mOrderId, error);
            // The error text is mapped to a numeric code for the notification. The screen then
            // closes without sending a hang-up status.
            AvChatNotification.onFail(Log.LogStatus.getErrorCode(error));
            doFinishAfterNet();
        }

        @Override
        public void onCallSuccess(AVChatData data) {
            Log.sendLog(HHAvChatAct.this, mOrderId, "video_draw");
            // Both guards are needed because this can fire before doInit has created the view
            // model or the incoming view is bound.
            if (mViewModel != null && mIncoming != null) {
                mViewModel.setAvData(data);
                mViewModel.showSmallSurface();
            }
        }

        @Override
        public void onLineUp(String caseId, HHDoctorInfo doctorInfo) {
            // The queue supplies a new case id. It must replace mOrderId before refreshDoctor,
            // because refreshDoctor re-adds the doctor under the current order id.
            mOrderId = caseId;
            refreshDoctor(doctorInfo);
            mIncoming.update();
        }

        @Override
        public void onTimeout() {
            // If building or showing the dialog throws, the catch block reports the timeout and
            // cancels immediately instead of after the delay.
            try {
                HHTipDialog dialog = new HHTipDialog.Builder(HHAvChatAct.this)
                        .setIconType(0)
                        .setMessage(getString(R.string.hp_line_up_timeout))
                        .create();
                dialog.show();

                // Runs after 3000 ms on the incoming view's handler, so the timeout tip stays up
                // for three seconds before the notification and the "call_cancel_timeout" hang-up
                // request.
                mIncoming.postDelayed(() -> {
                    dialog.dismiss();
                    AvChatNotification.onTimeout();
                    onCancelSend("call_cancel_timeout");
                }, 3000);
            } catch (Exception e) {
                Logger.e(e.toString());
                AvChatNotification.onTimeout();
                onCancelSend("call_cancel_timeout");
            }
        }
    };

    /**
     * 缓存信息
     */
    private HHDoctorInfo mCacheDoctor;
    /**
     * Restored from the Bundle's "chat" key; when true, doInit rebuilds the chat view directly
     * instead of the incoming view.
     */
    private boolean isChat;
    /**
     * Holds the saved state from onCreate. It is null on a fresh launch, and doInit uses that to
     * choose between a fresh and a restored incoming view.
     */
    private Bundle mCacheBundle;
    /**
     * Created in doInit and used only by onNetworkQuality to report the local side's quality under
     * the order id.
     */
    private NetQualityReport mQualityReport;
    /**
     * Created in initRecorder before doInit, so both doInit branches can bind its records to the
     * chat view; released in onDestroy.
     */
    private RecordHelper mRecordHelper;
    private TextView mFpsView;

    /**
     * Opens the screen for a call received from the doctor (source 1) with its call data. NEW_TASK
     * is set because ctx need not be an Activity, and any failure is only logged.
     */
    public static void launch(Context ctx, String caseId, HHDoctorInfo doctorInfo, AVChatData data) {
        try {
            Intent i = start(ctx, caseId, doctorInfo, 1, data);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Same as launch but adds the ACCEPT extra, so initInComing accepts the call at once.
     */
    public static void autoAccept(Context ctx, String caseId, HHDoctorInfo doctorInfo, AVChatData data) {
        try {
            Intent i = start(ctx, caseId, doctorInfo, 1, data);
            i.putExtra(ACCEPT, true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        Logger.w("start new call act and accept");
    }

    /**
     * Starts an outgoing call (source 2). The doctor's service type is overwritten with "quanke"
     * before the Intent is built, so initInComing does not pick the "zhuanke" capture setting. A
     * null doctorInfo throws here and is only logged, so no activity starts.
     */
    public static void call(Context ctx, String caseId, HHDoctorInfo doctorInfo) {
        try {
            //拨打全科医生
            doctorInfo.serviceTypeStatus = "quanke";
            Intent i = start(ctx, caseId, doctorInfo, 2, null);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Takes the outgoing branch with no doctor. initInComing then reports a queue wait if the view
     * model says isLineUp; otherwise it fails with code -7 because there is no doctor to call.
     */
    public static void lineUp(Context ctx, String caseId) {
        try {
            Intent i = start(ctx, caseId, null, 2, null);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(i);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * An empty case id is neither stored nor announced. When SOURCE is read back it defaults to 1,
     * so only 2 selects the outgoing or queue branch.
     */
    private static Intent start(Context ctx, String caseId, HHDoctorInfo doctorInfo, int source, AVChatData data) {
        Intent i = new Intent(ctx, HHAvChatAct.class);
        if (!TextUtils.isEmpty(caseId)) {
            i.putExtra(ORDER_ID, caseId);
            AvChatNotification.onStart(caseId);
        }
        if (data != null)
            i.putExtra(AVDATA, data);
        if (doctorInfo != null)
            i.putExtra(CMODEL, doctorInfo);
        i.putExtra(SOURCE, source);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cached fields are restored before super.onCreate so they are set before setup reads
        // them. Observers are unregistered here, and initView registers them again.
        if (savedInstanceState != null) {
            mCacheBundle = savedInstanceState;
            isChat = savedInstanceState.getBoolean("chat");
            mOrderId = savedInstanceState.getString(ORDER_ID);
            Serializable doctor = savedInstanceState.getSerializable(DOCTOR);
            if (doctor != null) mCacheDoctor = (HHDoctorInfo) doctor;
            registerNetCallObserver(false);
            Logger.e("resume from cache");
        }
        setRequestedOrientation(HHConfig.ORIENTATION);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int bindContentlayout() {
        return R.layout.activity_hh_avchat_layout;
    }

    @Override
    protected void initView() {
        // Keeps the screen on and shows the activity over the lock screen, so a call is visible on
        // a locked device.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
        // The developer tip is visible only when HHConfig reports a test build.
        findViewById(R.id.dev_tips_incoming).setVisibility(HHConfig.isTest() ? View.VISIBLE : View.GONE);
        HHStatusBarHelper.setStatusBarLightMode(this);
        // Registration happens before any view model exists, which is why each observer checks
        // mViewModel or mIncoming before use.
        registerNetCallObserver(true);
        mIncoming = findViewById(R.id.incoming_view);
        mChatView = findViewById(R.id.chat);
        mFpsView = findViewById(R.id.hh_fps_tips);
    }

    @Override
    protected void initData() {
        super.initData();
        // The recorder must exist before doInit, which binds its records to the chat view.
        initRecorder();
        isAutoAccept = getIntent().getBooleanExtra(ACCEPT, false);
        // Without permission, the settings dialog is shown and the incoming view is bound for
        // display only. doInit then waits for onRequestPermissionsResult.
        if (PermissionUtils.havePermission(this)) {
            doInit();
        } else {
            alwaysTips(); //show settings
            bindUIWhenPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.havePermission(this)) {
            doInit();
        } else {
            doInit();
            setStatus("auth_exception");
            AvChatNotification.onFail(-4);
            failFinish(permissionTips());
        }
    }

    /**
     * The dialog cannot be cancelled. Its only button dismisses it and asks for the permissions
     * again, and the result arrives in onRequestPermissionsResult.
     */
    private void alwaysTips() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.hh_permission_tips)
                .setPositiveButton("设置", (dialog, which) -> {
                    dialog.dismiss();
                    PermissionUtils.askForPermissions(this);
                }).setCancelable(false)
                .show();
    }

    /**
     * Same path as a permission denial in onRequestPermissionsResult, but with a fixed hang-up tip
     * instead of the permission text.
     */
    private void autoClose() {
        doInit();
        setStatus("auth_exception");
        AvChatNotification.onFail(-4);
        failFinish("挂断视频");
    }

    private String permissionTips() {
        return getString(R.string.hp_call_permission_tips);
    }

    /**
     * Binds an InComingVM without starting a call. A SOURCE of 2 marks a queue or outgoing screen,
     * and a missing extra defaults to 1. Failures are only logged.
     */
    private void bindUIWhenPermission() {
        try {
            HHDoctorInfo doctorInfo = (HHDoctorInfo) getIntent().getSerializableExtra(CMODEL);
            boolean aLineUp = getIntent().getIntExtra(SOURCE, 1) == 2;
            InComingVM vm = new InComingVM(this, doctorInfo, aLineUp);
            mIncoming.bindUI(vm);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Builds the view models and binds the chat view either from the restored Bundle (isChat) or
     * from the launch Intent; mRecordHelper must already exist.
     */
    private void doInit() {
        mQualityReport = new NetQualityReport(this);
        if (isChat) {
            initVM(mCacheDoctor, null);
            //hide incoming view, show chat view
            acceptUI();
            //init audio mode
            if (mCacheBundle.getBoolean("audio")) mViewModel.isAudio.set(true);
            //init chat view UI
            mChatView.bindData(mViewModel);
            //init photos
            mChatView.setPhotosVM(mRecordHelper.getMRecords(), v -> photosList());
            //bind small surface
            mViewModel.bindSmallView(
                    (FrameLayout) findViewById(R.id.preview_layout),
                    (LinearLayout) findViewById(R.id.preview));
            // resumeFromCache is set before the chat id and surfaces are restored. The large view
            // is shown for the saved remote account, and the photo path is restored. Errors are
            // only logged, so the screen still opens.
            try {
                mViewModel.resumeFromCache = true;
                mViewModel.setChatId(mCacheBundle.getLong("chatId"));
                mViewModel.showSmallSurface();
                String id = mCacheBundle.getString(ID);
                Logger.e("resume account ---->" + id);
                mViewModel.showLarge(id);
                mViewModel.canvasSuccess(id);
                mRecordHelper.resumePath(mCacheBundle.getString(IMAGES));
            } catch (Exception e) {
                Logger.e(e.toString());
            }
        } else {
            // On a fresh launch, or after recreation while still on the incoming page, all inputs
            // come from the Intent.
            HHDoctorInfo doctorInfo = (HHDoctorInfo) getIntent().getSerializableExtra(CMODEL);
            boolean aLineUp = getIntent().getIntExtra(SOURCE, 1) == 2;
            Serializable avData = getIntent().getSerializableExtra(AVDATA);
            mOrderId = getIntent().getStringExtra(ORDER_ID);
            initVM(doctorInfo, avData);
            //加载chat布局
            mChatView.bindData(mViewModel);
            mChatView.setPhotosVM(mRecordHelper.getMRecords(), v -> photosList());
            mViewModel.bindSmallView(
                    (FrameLayout) findViewById(R.id.preview_layout),
                    (LinearLayout) findViewById(R.id.preview));
            // A transfer reported by ChatVM restarts the call to the new doctor through reCall.
            mViewModel.setTransferListener(info -> reCall(info));
            // A non-null cache bundle here means the activity was recreated before the chat began,
            // so initInComing tries to restore the saved InComingVM.
            boolean resume = mCacheBundle != null;
            initInComing(aLineUp, doctorInfo, avData, resume);
        }
    }

    /**
     * Reads mOrderId, so it must be set first. The camera button opens the photo sheet, and mNext
     * closes the activity.
     */
    private void initVM(HHDoctorInfo doctorInfo, Object avData) {
        //视图model
        mViewModel = new ChatVM(this);
        mViewModel.addData(mOrderId, doctorInfo);
        if (avData != null) mViewModel.setAvData((AVChatData) avData);
        mViewModel.mStartCameraClick = v -> mRecordHelper.doTakeSheet();
        mViewModel.mNext = () -> finish();
    }

    /**
     * Both callbacks read mViewModel only when they fire, so they can be registered before doInit
     * creates it. Finished photos are sent under the order id current at that moment.
     */
    private void initRecorder() {
        mRecordHelper = new RecordHelper(this);
        mRecordHelper.setCallback(() ->
                mViewModel.sendPhotos(mOrderId, mRecordHelper.getMRecords()));
        mRecordHelper.setOnWays(() ->
                mViewModel.onOpenCamera()
        );
    }

    /**
     * isCall is true for source 2. The method restores a cached InComingVM when resuming.
     * Otherwise it builds a new one and either places the call, reports a queue wait, adopts the
     * SDK's current chat id, or handles auto-accept for an incoming call.
     */
    private void initInComing(boolean isCall, HHDoctorInfo doctorInfo, Object avData, boolean resume) {
        // Only a doctor whose serviceTypeStatus equals "zhuanke" selects the alternate capture
        // setting, and a null doctor counts as not "zhuanke".
        boolean isZhuanke = doctorInfo != null ?
                TextUtils.equals(doctorInfo.serviceTypeStatus, "zhuanke") :
                false;
        mViewModel.setVideoCapturer(AvChatSetting.setting(isZhuanke));
        if (resume) {
            Serializable cache = mCacheBundle.getSerializable("model");
            if (cache != null && cache instanceof InComingVM) {
                InComingVM vm = (InComingVM) cache;
                //恢复出的viewModel需要重新设置监听
                vm.setListener(mInComingListener);
                mIncoming.bindData(vm);
                Logger.w("init from cache bundle");
                // The "accept" key holds the saved auto-accept flag. When it is set, the ringing
                // UI and sound are stopped again after recreation.
                if (mCacheBundle.getBoolean("accept")) {
                    mIncoming.setVisibility(View.GONE);
                    mIncoming.stop();
                    HHChatSoundPlayer.instance(this).stop();
                }
                mViewModel.showSmallSurface();
                return;
            }
        }
        InComingVM vm = new InComingVM(this, doctorInfo, isCall);
        vm.setListener(mInComingListener);
        mIncoming.bindData(vm);
        if (avData != null) vm.setChatData((AVChatData) avData);
        if (isCall) {
            if (!vm.isLineUp()) {
                if (!resume) {
                    if (doctorInfo != null) {
                        //start call
                        vm.call(doctorInfo.login.uuid, mOrderId);
                    } else {
                        AvChatNotification.onFail(-7);
                    }
                } else {
                    // After recreation the call is not placed again. If the view model lost its
                    // chat id but the SDK still has an active chat, that id is adopted so the
                    // observers that filter by chat id keep matching.
                    if (mViewModel.getChatId() <= 0 && AVChatManager.getInstance().getCurrentChatId() > 0) {
                        mViewModel.setChatId(AVChatManager.getInstance().getCurrentChatId());
                    }
                }
            } else {
                AvChatNotification.onLineUp();
            }
        } else {
            // An auto-accepted incoming call hides and stops the ringing view, silences the ring
            // and accepts through the view model; a failure is logged and reported as code -1.
            if (isAutoAccept) {
                try {
                    mIncoming.setVisibility(View.GONE);
                    mIncoming.stop();
                    HHChatSoundPlayer.instance(this).stop();
                    vm.onAccept();
                } catch (Exception e) {
                    Logger.e(e.toString());
                    AvChatNotification.onFail(-1);
                }
            }

            mViewModel.showSmallSurface();
        }
    }

    /**
     * Used for fail code 9103 and for an online ack from another platform. It plays the hang-up
     * tone, closes the chat model and finishes without sending a hang-up status.
     */
    private void doAgreeException() {
        try {
            HHChatSoundPlayer.instance(this).stop();
            HHChatSoundPlayer.instance(this).playHandUp();
            if (mViewModel != null) {
                mViewModel.confirmClose();
            }
            finish();
        } catch (Exception e) {
            android.util.Log.e("HH", e.getMessage());
        }
    }

    /**
     * Runs when ChatVM reports a transfer. It updates the doctor, resumes the chat model, returns
     * to the call UI and places a fresh outgoing call (resume false) to the new doctor.
     */
    private void reCall(HHDoctorInfo info) {
        refreshDoctor(info);
        if (mViewModel != null) mViewModel.resumeCall();
        callUI();
        initInComing(true, info, null, false);
        if (mChatView != null) mChatView.resumeConnect();
    }

    /**
     * Needs mViewModel and mChatView to exist, and uses the current mOrderId.
     */
    private void refreshDoctor(HHDoctorInfo info) {
        mViewModel.addData(mOrderId, info);
        mChatView.setDoctorInfo(mViewModel);
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same flag used in initView, so every observer registered there is
        // removed; unlockCall is also called on the failure path.
        registerNetCallObserver(false);
        mRecordHelper.release();
        AvChatObserver.getInstance().unlockCall();
        super.onDestroy();
        Logger.w("do onDestroy");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        doSaveInBundle(outState);

        super.onSaveInstanceState(outState);
        Logger.w("onSaveInstanceState");
    }

    /**
     * Writes nothing when no view model exists, so a recreation then behaves like a fresh launch.
     * The InComingVM is saved only while the call page is still showing, and the chat id is kept
     * so id-filtered observers match after restore.
     */
    private void doSaveInBundle(Bundle outState) {
        try {
            if (mViewModel != null) {
                outState.putBoolean("chat", mViewModel.isChat());
                if (!TextUtils.isEmpty(mOrderId)) {
                    outState.putString(ORDER_ID, mOrderId);
                }
                HHDoctorInfo doctor = mViewModel.getDoctorInfo();
                if (doctor != null) {
                    outState.putSerializable(DOCTOR, doctor);
                }
                String id = mViewModel.getVideoAccount();
                if (!TextUtils.isEmpty(id)) {
                    outState.putString(ID, id);
                }
                outState.putBoolean("audio", mViewModel.isAudio.get());
                if (!mViewModel.isChat() && mIncoming.getViewModel() != null) {
                    //尚在呼叫页面，储存其状态
                    outState.putSerializable("model", mIncoming.getViewModel());
                }
                outState.putLong("chatId", mViewModel.getChatId());
                if (mRecordHelper != null && !TextUtils.isEmpty(mRecordHelper.getTakePath()))
                    outState.putString(IMAGES, mRecordHelper.getTakePath());
                outState.putBoolean(ACCEPT, isAutoAccept);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Stops any ring or tone on every finish path before the activity closes.
     */
    @Override
    public void finish() {
        HHChatSoundPlayer.instance(this).stop();
        super.finish();
    }

    /**
     * One flag drives every SDK observer, so registration and removal stay paired. Unregistering
     * calls clear on the controller observer instead of removing a single listener.
     */
    private void registerNetCallObserver(boolean register) {
        AVChatManager.getInstance().observeAVChatState(this, register);
        AVChatManager.getInstance().observeCalleeAckNotification(callAckObserver, register);
        AVChatManager.getInstance().observeControlNotification(callControlObserver, register);
        AVChatManager.getInstance().observeHangUpNotification(callHangupObserver, register);
        AVChatManager.getInstance().observeOnlineAckNotification(onlineAckObserver, register);
        PhoneCallStateObserver.getInstance().observeAutoHangUpForLocalPhone(autoHangUpForLocalPhoneObserver, register);
        NIMSDK.getMsgServiceObserve().observeCustomNotification(mNotification, register);
        // A controller event hangs up an active chat; otherwise it cancels the ringing view.
        if (register) ControllerObserver.getInstance().register(type -> {
            if (mViewModel != null && mViewModel.isChat()) {
                mViewModel.onHandupClick();
            } else {
                if (mIncoming != null) mIncoming.getViewModel().onCancel();
            }
        });
        else ControllerObserver.getInstance().clear();

    }

    /**
     * Custom notifications go to the incoming view model first, and only those it does not consume
     * reach ChatVM.
     */
    private Observer<CustomNotification> mNotification = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification customNotification) {
            if (incomingMessage(customNotification)) return;
            if (mViewModel != null)
                mViewModel.receiveNotification(customNotification);
        }
    };

    private boolean incomingMessage(CustomNotification customNotification) {
        //呼叫页面优先处理通知
        return mIncoming != null &&
                mIncoming.getViewModel() != null &&
                mIncoming.getViewModel().receiveNotification(customNotification);
    }

    /**
     * An online ack whose chat id matches the current chat shows the other-platform tip and closes
     * through doAgreeException.
     */
    Observer<AVChatOnlineAckEvent> onlineAckObserver = ackInfo -> {
        if (mViewModel != null && ackInfo.getChatId() == mViewModel.getChatId()) {
            errorTips(R.string.hh_av_other_platform);
            doAgreeException();
        }
    };

    Observer<AVChatControlEvent> callControlObserver = avChatControlEvent -> handleCallControl(avChatControlEvent);
    /**
     * 音视频通话控制消息
     **/
    private void handleCallControl(AVChatControlEvent netCallControlNotification) {
        //判断该信息是否对应当前的通话
        if (AVChatManager.getInstance().getCurrentChatId() != netCallControlNotification.getChatId()) {
            return;
        }

        switch (netCallControlNotification.getControlCommand()) {
            case 5:
                mViewModel.switch2Video(netCallControlNotification.getAccount());
                break;
            case 8:
                mViewModel.switch2Audio();
                break;
            case 6:
                mViewModel.switch2Video(netCallControlNotification.getAccount());
                break;
            case 12:
            case 70:
                if (mIncoming != null && mViewModel != null
                        && netCallControlNotification.getChatId() == mViewModel.getChatId())
                    mIncoming.callingUI();
                break;
        }
    }

    /**
     * 挂断通知
     **/
    Observer<AVChatCommonEvent> callHangupObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent hangUpInfo) {
            if (mViewModel == null || hangUpInfo.getChatId() != mViewModel.getChatId()) return;
            avChatSuccess();
            errorTips(getString(R.string.hh_av_broke));
        }
    };

    /**
     * Busy, peer hang-up and both reject events end with the same busy tip. An agree event
     * switches to the chat UI.
     */
    Observer<AVChatCalleeAckEvent> callAckObserver = ackInfo -> {
        if (mViewModel == null || ackInfo.getChatId() != mViewModel.getChatId()) return;
        if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY ||
                ackInfo.getEvent() == AVChatEventType.PEER_HANG_UP) {
            failFinish(R.string.hh_av_calling_busy);
            return;
        }
        if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT ||
                ackInfo.getEvent() == AVChatEventType.CALLEE_ONLINE_CLIENT_ACK_REJECT) {
            failFinish(R.string.hh_av_calling_busy);
        } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE) {
            doAccept();
        }
    };

    /**
     * A local phone call ends the video call.
     */
    Observer<Integer> autoHangUpForLocalPhoneObserver = integer -> finishWhenCall();

    /**
     * Stops video and records "phone_call" before failFinish, so the refusal carries that status.
     * Exceptions, for example when no view model exists yet, are only logged.
     */
    private void finishWhenCall() {
        try {
            mViewModel.stopVideo();
            setStatus("phone_call");
            failFinish(R.string.hp_local_phone_call);
            mViewModel.releaseTaskWhenFinish();
        } catch (Exception e) {
            android.util.Log.e("e", e.getMessage());
        }
    }

    private void failFinish(int id) {
        failFinish(getString(id));
    }

    /**
     * Stops the ring, plays the hang-up tone, shows the tip and unlocks the call, then lets the
     * incoming view model refuse. If that throws, for example with no model bound, the hang-up
     * goes through onCancelSend, which finishes after the network reply. The activity is not
     * finished directly here.
     */
    private void failFinish(String failTips) {
        HHChatSoundPlayer.instance(this).stop();
        HHChatSoundPlayer.instance(this).playHandUp();
        errorTips(failTips);
        AvChatObserver.getInstance().unlockCall();
        try {
            mIncoming.getViewModel().onRefuse();
        } catch (Exception e) {
            Logger.e(e.toString());
            onCancelSend("call_cancel");
        }
        if (mViewModel != null) mViewModel.releaseDelayTask();
    }

    /**
     * The chat path and the waiting path each have their own close method on ChatVM.
     */
    private void avChatSuccess() {
        mViewModel.confirmClose();
        if (mViewModel.isChat()) {
            mViewModel.finish();
        } else {
            mViewModel.finishWhenWait();
        }
    }

    /****************************** 音视频事件  ***************************/
    @Override
    public void onUserJoined(String account) {
        if (mViewModel != null) mViewModel.showLarge(account);
    }

    @Override
    public void onUserLeave(String account, int event) {
        Logger.e("onUserLeave:" + event);
        if (mViewModel != null) mViewModel.onUserLeave(account, event);
    }

    /**
     * If the user is still on the incoming page, the established call switches to the chat UI. If
     * the chat view is already active, only the log and notification are sent.
     */
    @Override
    public void onCallEstablished() {
        Logger.e("onCallEstablished");
        Log.sendLog(this, mOrderId, "channel_connect");
        //通话建立成功，交互性事件处理
        //连接建立成功关闭oncall界面
        AvChatNotification.onInTheCall();
        if (mViewModel != null && !mViewModel.isChat()) {
            doAccept();
        }
    }

    @Override
    public void onJoinedChannel(int i, String s, String s1, int i1) {
        handleWithConnectServerResult(i);
    }

    /**
     * Any result other than 200 counts as a network failure; a code of 500 shows the
     * connection-error text followed by "500".
     */
    protected void handleWithConnectServerResult(int code) {
        if (code != 200) {
            setStatus("bad_network");
            failFinish("连接服务器错误" + code);
        }
    }

    @Override
    public void onReportSpeaker(Map<String, Integer> map, int i) {
    }

    //连接服务器成功，对方接听
    private void doAccept() {
        // Reached from the callee-agree ack and from onCallEstablished while not yet chatting.
        HHChatSoundPlayer.instance(this).stop();
        acceptUI();
    }

    /**
     * Needs mIncoming, mChatView and mViewModel to be set. It swaps the views and starts the
     * ChatVM connection.
     */
    private void acceptUI() {
        mIncoming.setVisibility(View.GONE);
        mIncoming.stop();
        mChatView.setVisibility(View.VISIBLE);
        mViewModel.connect();
    }

    /**
     * Shows the ringing view again without stopping the chat model; reCall pairs it with
     * resumeCall.
     */
    private void callUI() {
        mIncoming.setVisibility(View.VISIBLE);
        mChatView.setVisibility(View.GONE);
    }

    @Override
    public void onAudioDeviceChanged(int i) {

    }

    @Override
    public void onAudioMixingEvent(int i) {
    }

    @Override
    public boolean onVideoFrameFilter(AVChatVideoFrame avChatVideoFrame, boolean b) {
        return false;
    }

    @Override
    public boolean onAudioFrameFilter(AVChatAudioFrame avChatAudioFrame) {
        return false;
    }

    @Override
    public void onVideoFpsReported(String s, int i) {
    }

    @Override
    public void onAudioMixingProgressUpdated(long l, long l1) {
    }

    @Override
    public void onLeaveChannel() {
        Logger.e("onLeaveChannel");
    }

    @Override
    public void onProtocolIncompatible(int i) {
    }

    /**
     * A lost server connection records "bad_network" and ends the call through failFinish.
     */
    @Override
    public void onDisconnectServer(int i) {
        setStatus("bad_network");
        failFinish("与服务器失去连接");
    }

    /**
     * Only the local account's quality is reported, under the current order id.
     */
    @Override
    public void onNetworkQuality(String s, int quality, AVChatNetworkStats avChatNetworkStats) {
        if (mViewModel.isSelf(s)) {
            Logger.e("onNetworkQuality --->" + quality);
            mQualityReport.report(mOrderId, quality, avChatNetworkStats);
        }
    }

    @Override
    public void onLiveEvent(int i) {
        Logger.e("onLiveEvent:" + i);
    }

    @Override
    public void onFirstVideoFrameAvailable(String s) {
    }

    /**
     * Marks the surface ready for any account. The chat view switches to connected only on the
     * remote account's first frame.
     */
    @Override
    public void onFirstVideoFrameRendered(String s) {
        if (mViewModel != null) mViewModel.canvasSuccess(s);

        if (mChatView != null && mViewModel != null && !mViewModel.isSelf(s)) {
            mChatView.connected();
        }
    }

    @Override
    public void onVideoFrameResolutionChanged(String s, int i, int i1, int i2) {
    }

    @Override
    public void onAudioRecordingCompletion(String s) {

    }

    @Override
    public void onAVRecordingCompletion(String s, String s1) {

    }

    @Override
    public void onLowStorageSpaceWarning(long l) {

    }

    @Override
    public void onConnectionTypeChanged(int i) {
    }

    @Override
    public void onDeviceEvent(int i, String s) {
    }

    @Override
    public void onPointerCaptureChanged(boolean b) {

    }

    /**********************
     * Activity & OS
     ****************************************************/
    @Override
    public void onBackPressed() {
        // Back never leaves the screen because super is not called. It only hides the job panel
        // when showJonIcon returns true.
        if (mChatView.showJonIcon()) {
            mChatView.showJob(false);
        }
    }

    /**
     * The progress dialog is optional. Success and failure of the hang-up request both finish the
     * screen, so the activity closes even when the network fails.
     */
    private void onCancelSend(String status) {

        try {
            showProgress();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        HandUpCheck.handUp(this, mViewModel.getOrderId(), status, s -> {
            doFinishAfterNet();
        }, e -> {
            doFinishAfterNet();
        });
    }

    /**
     * Dismisses the progress dialog before finishing; failures are only logged.
     */
    private void doFinishAfterNet() {
        try {
            dismissProgrss();
            finish();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Reports acceptance for the order id; both the result and any error are ignored.
     */
    private void onAcceptSend() {
        UpdateAVStatus.accept(this, mViewModel.getOrderId(), s -> {

        }, e -> {

        });
    }

    @Override
    public void onSessionStats(AVChatSessionStats avChatSessionStats) {

    }

    /************************************* 拍照发送相关 *********************************************/

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The view model resumes from the camera before the recorder handles the returned photos, and
     * the recorder's callback then sends them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mViewModel != null) mViewModel.resumeFromCamera();
        if (mRecordHelper != null) mRecordHelper.onPhotos(requestCode, resultCode, data);
    }

    /**
     * Status is recorded on the incoming view model only when one is bound, so it is lost before
     * binding.
     */
    private void setStatus(String status) {
        if (mIncoming != null && mIncoming.getViewModel() != null)
            mIncoming.getViewModel().setLogStatus(status);
    }

    /**
     * Opens the upload list with the current photos wrapped in an UploadList extra.
     */
    private void photosList() {
        Intent i = new Intent(this, UploadListAct.class);
        i.putExtra("images", new UploadList(mRecordHelper.getMRecords().getPhotos()));
        startActivity(i);
    }

    @Override
    public void onTakeSnapshotResult(String account, boolean success, String file) {

    }
}
