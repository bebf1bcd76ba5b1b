/*
 * Runs one audio/video consultation screen: it exposes observable flags for the layout, wraps
 * AVChatManager for hang-up, audio/video switching, camera and flash, and routes incoming custom
 * notifications to a transfer countdown or a phone-call dialog. addData, setAvData or setChatId
 * supply the order and chat id, initSurface must come before any surface call, and connect starts
 * the call timer. Hang-up flows onHandUp → hangUp2 → doHandUp, which either prepares a transfer to
 * another doctor or runs finish, and finish releases sound, timer and alerts before a payment
 * check or the inherited mNext. Delayed work (control hiding, transfer, auto-close) is posted on
 * mHandler, created on the constructing thread.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.medicRecord.MRecordInfo;
import com.galmenix.android.sdk.module.user.HHNIMAccount;
import com.galmenix.android.sdk.module.user.CurrentUser;
import com.galmenix.android.sdk.module.video.avchat.AvChatNotification;
import com.galmenix.android.sdk.module.video.avchat.HHAvCallFail;
import com.galmenix.android.sdk.module.video.avchat.HHChatSoundPlayer;
import com.galmenix.android.sdk.module.video.avchat.data.DoctorDetailDC;
import com.galmenix.android.sdk.module.video.avchat.data.HandUpCheck;
import com.galmenix.android.sdk.module.video.avchat.data.Question;
import com.galmenix.android.sdk.module.video.avchat.data.SendImagesDC;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.module.video.avchat.viewModel.phoneCall.PhoneCallSend;
import com.galmenix.android.sdk.module.video.avchat.viewModel.phoneCall.PhoneInfo;
import com.galmenix.android.sdk.module.video.avchat.widget.HHAVChatSurface;
import com.galmenix.android.sdk.module.video.avchat.widget.NotifyEvaluation;
import com.galmenix.android.sdk.module.video.avchat.widget.NotifyPhoneCall;
import com.galmenix.android.sdk.base.utils.HHDateUtils;
import com.galmenix.android.sdk.utils.observable.ObservableBoolean;
import com.galmenix.android.sdk.utils.observable.ObservableString;
import com.galmenix.android.sdk.vm.HHViewModel;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.orhanobut.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class ChatVM extends HHViewModel {
    /**
     * True once audioUI has switched to audio mode; while set, touches no longer toggle the
     * controls and mHideRun keeps them visible.
     */
    public final ObservableBoolean isAudio = new ObservableBoolean();
    /**
     * Toggled by taps on the root view and set by mHideRun about 5 seconds after the controls were
     * last shown.
     */
    public final ObservableBoolean hideControl = new ObservableBoolean();
    public final View.OnClickListener mSwitchCamera = view -> onSwitchCamera();
    public View.OnClickListener mStartCameraClick = null;
    public final ObservableBoolean showTips = new ObservableBoolean(false);
    /**
     * Checked by audioUI: when true it only clears the tips; when false it switches the UI to
     * audio and sets this true.
     */
    private final ObservableBoolean showCamera = new ObservableBoolean(false);
    /**
     * Set while a transfer countdown is pending and cleared again in prepareTransfer.
     */
    public final ObservableBoolean disableHangup = new ObservableBoolean(false);
    public final ObservableString mTips = new ObservableString();
    private HHAVChatSurface mSurface;
    /**
     * Stays 0 until setAvData or setChatId runs; hangUp2 and both control commands use this id.
     */
    private long mChatId = 0;
    /**
     * Last remote account passed to showLarge or canvasSuccess; the user's own account is never
     * stored here.
     */
    private String mVideoAccount;
    private HHAvChatTimer mTimer;
    private boolean mStartChat;
    private boolean canSendPhotos;
    private String mOrderId;
    private SendImagesDC mSendImages;
    private HHDoctorInfo mDoctorInfo;
    /**
     * Set by doTransfer so that a successful hang-up leads to prepareTransfer instead of finish.
     */
    private boolean isTransfer;
    private long mTransferUUID;
    private Timer mTipsTimer;
    private OnTransferCallback mTransferListener;
    private String mTransOrderId;


    private NotifyPhoneCall mPhoneAlert;
    private NotifyEvaluation mEvaluationAlert;

    private DoctorDetailDC mUserData;
    /**
     * Set by autoClose after a phone number was submitted; finish then skips the payment check and
     * the dialog's cancel skips notifying the doctor.
     */
    private boolean isUsePhone;
    private String mVI;

    public ChatVM(Context context) {
        super(context);
        mContext = context;
        mVI = CurrentUser.getLogo(context);
    }

    /**
     * Flash state from the last setFlash call that returned 0.
     */
    private boolean mOpenFlash;

    /**
     * video
     */
    private boolean isFrontCamera = true;
    private AVChatCameraCapturer mVideoCapturer;
    private FpsCheck mFps;

    /**
     * The order id is stored even when info is null or orderId is empty, but doctor info and the
     * photo flag change only when both are present; for example serviceTypeStatus "quanke" enables
     * photo sending, any other value disables it.
     */
    public void addData(String orderId, HHDoctorInfo info) {
        mOrderId = orderId;
        if (info == null || TextUtils.isEmpty(orderId)) return;
        mDoctorInfo = info;
        canSendPhotos = TextUtils.equals(info.serviceTypeStatus, "quanke");
    }

    public boolean showPhotos() {
        return canSendPhotos;
    }

    /**
     * The button is disabled after the click so a second tap cannot start another hang-up.
     */
    public final View.OnClickListener mHandUp = view -> {
        onHandupClick();
        view.setEnabled(false);
    };

    /**
     * Any exception thrown while starting the hang-up still closes the screen by dismissing
     * progress and running finish.
     */
    public void onHandupClick() {
        try {
            onHandUp();
        } catch (Exception e) {
            Logger.e(e.toString());
            dismissProgrss();
            finish();
        }
    }

    public final ObservableString mVideoTime = new ObservableString();
    private Handler mHandler = new Handler();
    /**
     * In audio mode the controls stay visible; in video mode they are hidden.
     */
    private Runnable mHideRun = () -> {
        if (isAudio.get()) {
            hideControl.set(false);
        } else {
            hideControl.set(true);
        }
    };

    /**
     * Returns false so the touch is not consumed; each tap flips the controls, cancels any pending
     * hide and, if the controls are now shown, schedules a new hide 5 seconds later.
     */
    private View.OnTouchListener mTouch = (v, event) -> {
        if (isAudio.get()) {
            return false;
        }
        hideControl.set(!hideControl.get());
        mHandler.removeCallbacks(mHideRun);
        if (!hideControl.get()) {
            autoHideControl();
        }
        return false;
    };

    public String getDoctorName() {
        if (mDoctorInfo == null) return "";
        return mDoctorInfo.name;
    }

    public String getPhotoUrl() {
        if (mDoctorInfo == null) return "";
        return mDoctorInfo.photourl;
    }

    public HHDoctorInfo getDoctorInfo() {
        return mDoctorInfo;
    }

    public String getJobUrl() {
        if (mDoctorInfo == null) return "";
        return mDoctorInfo.license;
    }

    public String getLogo() {
        return mVI;
    }

    public void setVideoCapturer(AVChatCameraCapturer videoCapturer) {
        mVideoCapturer = videoCapturer;
    }

    /**
     * Does nothing on devices with one camera or before setVideoCapturer; a non-zero result from
     * switchCamera leaves isFrontCamera unchanged and shows an error.
     */
    private void onSwitchCamera() {
        if (!AVChatCameraCapturer.hasMultipleCameras() || mVideoCapturer == null) return;
        int result = mVideoCapturer.switchCamera();
        if (result == 0) {
            isFrontCamera = !isFrontCamera;
        } else {
            errorTips("摄像头切换失败");
        }
    }

    /**
     * Posted DELAY ms after a transfer notification to end the current call; if hanging up throws,
     * it goes straight to prepareTransfer. releaseTaskWhenFinish sets this to null, which makes
     * later transfer notifications return early.
     */
    private Runnable mTransDelayTask = () -> {
        try {
            Logger.e("Run mTransDelayTask", "Run mTransDelayTask");
            onHandUp();
        } catch (Exception e) {
            Logger.e(e.toString());
            prepareTransfer();
        }

    };

    /**
     * Cancels any pending auto-close, stops the preview and shows progress before asking the
     * server to hang up. On success doHandUp decides between transfer and finish, a failure code
     * is shown as a toast and then finish runs, and an exception finishes directly. disableRtc
     * runs right after the request without waiting for its callback.
     */
    private void onHandUp() {
        releaseDelayTask();
        AVChatManager.getInstance().stopVideoPreview();
        showProgress();
        AVChatManager.getInstance().hangUp2(mChatId, new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                doHandUp();
            }

            @Override
            public void onFailed(int i) {
                tips(HHAvCallFail.getFailRes(i));
            }

            @Override
            public void onException(Throwable throwable) {
                Logger.e(throwable.toString());
                finish();
            }
        });
        AVChatManager.getInstance().disableRtc();
    }

    /**
     * Sends a control command to the other side for the current chat; only success is logged and
     * failures are ignored.
     */
    private void sendSwitchVideo() {
        AVChatManager.getInstance().sendControlCommand(mChatId, (byte) 5, new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.e("sendSwitchVideo success");
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {
            }
        });
    }

    /**
     * Only after the peer accepts the control command does the local side switch to audio via
     * switch2Audio; failures leave the call unchanged.
     */
    private void changeAudio() {
        AVChatManager.getInstance().sendControlCommand(mChatId, (byte) 8, new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                switch2Audio();
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {
                Logger.e(throwable.toString());
            }

        });
    }


    /**
     * Stops the preview and disables video at once; the UI change in audioUI follows 500 ms later
     * on mHandler.
     */
    public void switch2Audio() {
        AVChatManager.getInstance().stopVideoPreview();
        AVChatManager.getInstance().disableVideo();
        // switch the UI to audio mode after a short delay
        mHandler.postDelayed(() -> audioUI(), 500);
    }

    /**
     * When opened through onOpenCamera, showCamera is already true, so only the tips are cleared;
     * otherwise it hides the surface, keeps controls visible, enables the speaker and marks audio
     * mode.
     */
    private void audioUI() {
        if (showCamera.get()) {
            cameraOk();
        } else {
            successTips(mContext.getString(R.string.hh_av_switch_audio_model));
            isAudio.set(true);
            hideControl.set(false);
            showCamera.set(true);
            mSurface.hidden();
            AVChatManager.getInstance().setSpeaker(true);
        }
    }

    /**
     * The timer is created lazily and shared with close; the first auto-hide is scheduled here and
     * isChat reports true until resumeCall resets it.
     */
    public void connect() {
        createTimer().start();
        autoHideControl();
        mStartChat = true;
    }

    public boolean isChat() {
        return mStartChat;
    }

    private void autoHideControl() {
        mHandler.postDelayed(mHideRun, 5000);

    }

    /**
     * Stops any ringing and the call timer, plays the hang-up sound and unlocks the call in
     * AvChatObserver so a new call can be taken.
     */
    private void close() {
        HHChatSoundPlayer.instance(mContext).stop();
        createTimer().stop();
        HHChatSoundPlayer.instance(mContext).playHandUp();
        AvChatObserver.getInstance().unlockCall();
    }

    /**
     * Creates one timer per instance; each tick stores the elapsed time in mChatTime, which
     * checkPay reports, and formats it into mVideoTime for display.
     */
    private HHAvChatTimer createTimer() {
        if (mTimer == null) {
            mTimer = new HHAvChatTimer(new HHAvChatTimer.OnTimer() {
                @Override
                public void onTimer(long time) {
                    mChatTime = time;
                    mVideoTime.set(HHDateUtils.formatTimeFromLong(time));
                }

                @Override
                public void onHeart() {
                }
            });
        }
        return mTimer;
    }

    /**
     * Must run before showSmallSurface, showLarge, canvasSuccess, hiddenSurface and audioUI, which
     * use mSurface without a null check.
     */
    public void initSurface(View root) {
        mSurface = new HHAVChatSurface(mContext, root);
        root.setOnTouchListener(mTouch);
    }

    public void showSmallSurface() {
        mSurface.initSmallSurfaceView(HHNIMAccount.getInstance().getAccount(mContext));
    }

    /**
     * Only a remote account is remembered as mVideoAccount; the large view is set up for whichever
     * account is passed.
     */
    public void showLarge(String account) {
        if (!isSelf(account)) {
            mVideoAccount = account;
        }
        mSurface.initLargeSurfaceView(account);
    }

    public void canvasSuccess(String account) {
        if (!isSelf(account)) {
            mVideoAccount = account;
        }
        mSurface.videoFrameRendered(account);
    }

    public boolean isSelf(String account) {
        return TextUtils.equals(account, HHNIMAccount.getInstance().getAccount(mContext));
    }

    private void hiddenSurface() {
        mSurface.showCover();
    }

    /**
     * Releases resources, then with a non-empty order id and no phone call requested runs the
     * payment check; otherwise, for example when mOrderId is "" or isUsePhone is true, it
     * dismisses progress and moves on at once.
     */
    public void finish() {
        doRelease();
        if (!TextUtils.isEmpty(mOrderId) && !isUsePhone) {
            checkPay();
        } else {
            onDoNext();
        }
    }

    /**
     * Same release as finish but always skips the payment check and evaluation.
     */
    public void finishWhenWait() {
        doRelease();
        onDoNext();
    }

    /**
     * All steps share one try block, so an exception in an earlier step skips the later ones and
     * is only logged.
     */
    private void doRelease() {
        try {
            releaseDelayTask();
            closePhoneAlert();
            AvChatNotification.onFinish();
            close();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    private void onDoNext() {
        dismissProgrss();
        next();
    }

    /**
     * Reports the order and mChatTime; when evaluation is enabled and the result carries a
     * question, the evaluation dialog is shown and its callback calls next, otherwise next runs
     * directly; on error next also runs.
     */
    private void checkPay() {
        HandUpCheck.interrupt(mContext, mOrderId, mChatTime, result -> {
            dismissProgrss();
            if (com.galmenix.android.sdk.config.HHConfig.enableEvaluation && result.question != null) {
                showNotifyEvaluation(result.question);
            } else {
                next();
            }
        }, error -> {
            dismissProgrss();
            next();
        });
    }

    /**
     * mNext is inherited and may be unset, in which case nothing happens.
     */
    private void next() {
        if (mNext != null) {
            mNext.next();
        }
    }

    public void setAvData(AVChatData data) {
        if (data != null) {
            mChatId = data.getChatId();
        }
    }

    public String getOrderId() {
        return mOrderId;
    }


    public void onOpenCamera() {
        showCamera.set(true);
        changeAudio();
    }

    private void cameraOk() {
        mTips.set("");
        showTips.set(false);
    }

    /**
     * MAX_S is the countdown length in seconds and DELAY the 3000 ms wait before the transfer
     * hang-up; mLastTime holds the seconds left in the current countdown.
     */
    private static int MAX_S = 3;
    private final long DELAY = 3 * 1000;
    private int mLastTime = MAX_S;
    /**
     * Elapsed call time from the timer, sent to HandUpCheck.interrupt in checkPay.
     */
    private long mChatTime;

    /**
     * The content is tried in order as a queue message (ignored), a transfer (handled and
     * returned) and a phone-call alert, which is shown only when it belongs to the current order.
     */
    public void receiveNotification(CustomNotification notification) {
        if (notification == null) return;
        LineUpMessage lineUp = new LineUpMessage(notification.getContent());
        if (lineUp.isLineUp()) return;
        Transfer transfer = new Transfer(notification.getContent());
        if (transfer.isTransfer()) {
            doTransfer(transfer);
            return;
        }
        PhoneInfo info = PhoneInfo.create(notification.getContent());
        if (info != null && info.isPhoneAlert() && info.sameOrder(mOrderId)) {
            showNotifyAlert();
        }
    }

    /**
     * A repeated transfer notification restarts both the 3-second delay and the countdown, since
     * the old callback is removed and showTips replaces the timer. It returns early once
     * releaseTaskWhenFinish has nulled the delay task.
     */
    private void doTransfer(Transfer transfer) {
        try {
            if (mTransDelayTask == null) return;
            isTransfer = true;
            mTransferUUID = transfer.gettUuid();
            mTransOrderId = transfer.getOrderId();
            showTips();
            mHandler.removeCallbacks(mTransDelayTask);
            mHandler.postDelayed(mTransDelayTask, DELAY);
            disableHangup.set(true);
        } catch (Exception e) {
            Log.e("HH", e.getMessage());
        }
    }


    /**
     * Starts a daemon timer that ticks at once and then every second; each tick first checks that
     * its timer is still mTipsTimer, so ticks from a replaced or released timer do nothing. With
     * MAX_S 3 the text shows 3, 2, 1 at 0, 1 and 2 seconds, and at 3 seconds mLastTime is 0 so the
     * tips are released, the same moment mTransDelayTask is due.
     */
    private synchronized void showTips() {
        releaseTips();
        showTips.set(true);
        final Timer timer = new Timer(true);
        mTipsTimer = timer;
        TimerTask tipsTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (ChatVM.this) {
                    if (mTipsTimer != timer) return;
                    if (mLastTime <= 0) {
                        releaseTips();
                        return;
                    }
                    mTips.set(mLastTime + "秒后将为你转呼");
                    mLastTime -= 1;
                }
            }
        };
        timer.schedule(tipsTask, 0, 1000);
    }

    /**
     * Resetting mLastTime to MAX_S lets the next countdown start again from 3.
     */
    private synchronized void releaseTips() {
        if (mTipsTimer != null) {
            mTipsTimer.cancel();
            mTipsTimer = null;
        }
        showTips.set(false);
        mLastTime = MAX_S;
    }

    /**
     * Clears the transfer state and re-enables hang-up before loading the new doctor's details. On
     * success with a listener, the data goes to the listener and the video is covered; on failure
     * the error is shown and the screen finishes. Success without a listener only dismisses
     * progress.
     */
    private void prepareTransfer() {
        isTransfer = false;
        disableHangup.set(false);
        getUser().simpleDetail(mTransferUUID, mTransOrderId, (success, msg) -> {
            dismissProgrss();
            if (success) {
                if (mTransferListener != null) {
                    mTransferListener.transefer(getUser().mData);
                    hiddenSurface();
                }
            } else {
                errorTips(msg);
                finish();
            }
        });
    }

    /**
     * Created lazily and kept, because prepareTransfer reads mData from the same instance after
     * simpleDetail succeeds.
     */
    private DoctorDetailDC getUser() {
        if (mUserData == null) {
            mUserData = new DoctorDetailDC(mContext);
        }
        return mUserData;
    }

    public void setTransferListener(OnTransferCallback listener) {
        mTransferListener = listener;
    }

    /**
     * Ignored in audio mode; otherwise it leaves the camera state, tells the peer to switch back
     * to video and restarts the auto-hide with the controls shown.
     */
    public void resumeFromCamera() {
        if (isAudio.get()) return;
        showCamera.set(false);
        sendSwitchVideo();
        mHandler.removeCallbacks(mHideRun);
        hideControl.set(false);
        autoHideControl();
    }

    public boolean resumeFromCache;

    public long getChatId() {
        return mChatId;
    }

    /**
     * Runs after a successful hang-up: a pending transfer connects the new doctor, anything else
     * closes the screen.
     */
    private void doHandUp() {
        if (isTransfer) {
            prepareTransfer();
        } else {
            finish();
        }
    }

    private SendImagesDC getSendImages() {
        if (mSendImages == null) {
            mSendImages = new SendImagesDC(mContext);
        }
        return mSendImages;
    }

    /**
     * The outcome is reported only as a success or error tip.
     */
    public void sendPhotos(String uuid, MRecordInfo info) {
        getSendImages().sendPhotos(uuid, info, (success, msg) -> {
            if (!success) {
                errorTips(msg);
            } else {
                successTips("图片已发送给医生");
            }
        });
    }

    public void setChatId(long chatId) {
        mChatId = chatId;
    }

    public String getVideoAccount() {
        return mVideoAccount;
    }

    /**
     * Re-enables video and the preview and unmutes local video if it was muted, then rebuilds the
     * small and large views for the given account; errors while building the views are only
     * logged.
     */
    public void switch2Video(String account) {
        Logger.e("switch2Video success");
        showCamera.set(false);
        isAudio.set(false);
        AVChatManager.getInstance().enableVideo();
        AVChatManager.getInstance().startVideoPreview();
        if (AVChatManager.getInstance().isLocalVideoMuted()) {
            AVChatManager.getInstance().muteLocalVideo(false);
        }
        try {
            if (mSurface != null) mSurface.show();
            showSmallSurface();
            showLarge(account);
            canvasSuccess(account);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    public void stopVideo() {
        AVChatManager.getInstance().stopVideoPreview();
        AVChatManager.getInstance().disableVideo();
    }

    /**
     * Stops video and RTC without hanging up or releasing sound, timer or alerts; errors are
     * logged.
     */
    public void confirmClose() {
        try {
            stopVideo();
            AVChatManager.getInstance().disableRtc();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Used for hang-up failures: shows the message and then closes through finish.
     */
    private void tips(int msgId) {
        Toast.makeText(mContext, msgId, Toast.LENGTH_SHORT).show();
        finish();
    }

    public void bindSmallView(FrameLayout layout, LinearLayout container) {
        if (mSurface != null) {
            mSurface.bindSmallView(layout, container);
        } else {
            Logger.e("bind small view, but surface null");
        }
    }

    /**
     * Only one phone dialog exists at a time. Submitting a number sends it to the doctor for this
     * order, shows the success view and schedules the auto hang-up; without doctor login data an
     * error tip is shown instead. Cancelling notifies the doctor unless a number was already
     * submitted.
     */
    public void showNotifyAlert() {
        if (isShowAlertPhone()) return;
        mPhoneAlert = NotifyPhoneCall.notify(mContext, new NotifyPhoneCall.OnSetPhone() {
            @Override
            public void onPhone(String phone) {
                try {
                    if (mPhoneAlert == null) return;
                    if (mDoctorInfo == null || mDoctorInfo.login == null) {
                        errorTips("信息丢失");
                        return;
                    }
                    PhoneCallSend.send(String.valueOf(mDoctorInfo.login.uuid), phone, mOrderId);
                    mPhoneAlert.showSuccessView();
                    autoClose();
                } catch (Exception e) {
                    Logger.e(e.toString());
                }
            }

            @Override
            public void onCancel() {
                try {
                    if (isUsePhone) return;
                    PhoneCallSend.cancel(String.valueOf(mDoctorInfo.login.uuid), mOrderId);
                } catch (Exception e) {
                    Logger.e(e.toString());
                }

            }
        });
    }

    private boolean isShowAlertPhone() {
        return mPhoneAlert != null && mPhoneAlert.isShowing();
    }

    private void showNotifyEvaluation(Question question) {
        if (isShowAlertEvaluation()) return;
        mEvaluationAlert = NotifyEvaluation.notify(mContext, question, mOrderId, mDoctorInfo == null ? null : mDoctorInfo.doctorid, () -> next());
    }

    private boolean isShowAlertEvaluation() {
        return mEvaluationAlert != null && mEvaluationAlert.isShowing();
    }

    /**
     * Closes the phone dialog and then hangs up through the same path as the hang-up button.
     */
    private Runnable mCloseTask = () -> {
        closePhoneAlert();
        onHandupClick();
    };

    /**
     * Marks the phone route as used, so the later finish skips the payment check, and hangs up
     * after 3000 ms.
     */
    private void autoClose() {
        isUsePhone = true;
        mHandler.postDelayed(mCloseTask, 3000);
    }

    /**
     * Cancels only the auto-close task; the transfer task is removed in releaseTaskWhenFinish.
     */
    public void releaseDelayTask() {
        try {
            mHandler.removeCallbacks(mCloseTask);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * The field is cleared only when the dialog was showing, so a dismissed dialog object can stay
     * referenced.
     */
    private void closePhoneAlert() {
        try {
            if (mPhoneAlert != null && mPhoneAlert.isShowing()) {
                mPhoneAlert.dismiss();
                mPhoneAlert = null;
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Leaves by the user's own account and leaves while the phone dialog is showing are ignored;
     * the call is hung up only when event is -1.
     */
    public void onUserLeave(String account, int event) {
        if (isSelf(account)) return;
        if (isShowAlertPhone()) return;
        if (event == -1) {
            onHandupClick();
        }

    }

    /**
     * Returns the new flash state when setFlash returns 0 and false otherwise. Result 2 and other
     * non-zero results give different error tips. Example: flash off, setFlash(true) returns 0, so
     * mOpenFlash becomes true and true is returned.
     */
    public boolean onFlash() {
        if (mVideoCapturer != null) {
            boolean flash = !mOpenFlash;
            int result = mVideoCapturer.setFlash(flash);
            if (result == 2) {
                errorTips("请先切换摄像头");
            } else {
                if (result == 0) {
                    mOpenFlash = flash;
                    return mOpenFlash;
                } else {
                    errorTips("闪光灯打开失败");
                }
            }
        }
        return false;
    }

    /**
     * Resets the started flag, so isChat reports false until connect runs again.
     */
    public void resumeCall() {
        mStartChat = false;
    }

    /**
     * Cancels a pending transfer and its countdown and nulls the task for good, so later transfer
     * notifications in doTransfer return early for this instance.
     */
    public void releaseTaskWhenFinish() {
        try {
            isTransfer = false;
            if (mTransDelayTask != null) {
                mHandler.removeCallbacks(mTransDelayTask);
                releaseTips();
                mTransDelayTask = null;
            }
        } catch (Exception e) {
            Log.e("HH", e.getMessage());
        }
    }
}
