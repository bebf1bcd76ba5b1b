package com.galmenix.android.sdk.module.video.avchat.viewModel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.video.avchat.AvChatNotification;
import com.galmenix.android.sdk.module.video.avchat.HHChatSoundPlayer;
import com.galmenix.android.sdk.module.video.avchat.data.DoctorDetailDC;
import com.galmenix.android.sdk.module.video.avchat.data.Log;
import com.galmenix.android.sdk.utils.observable.ObservableBoolean;
import com.galmenix.android.sdk.vm.HHViewModel;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

/**
 * The calling page: an outgoing call to a doctor (placed here, ringing until the doctor answers),
 * the line-up of a queued user (until the server names a free doctor, then that doctor is called,
 * or until LINE_UP_TIMEOUT), or a doctor's incoming call (accept or refuse).
 */
public class InComingVM extends HHViewModel {

    /** How long a queued user waits for a doctor. */
    static final long LINE_UP_TIMEOUT = 5 * 60 * 1000;

    private HHDoctorInfo mDoctorInfo;
    private final boolean isCall;
    private final ObservableBoolean mLineUp;
    private transient InComingListener mListener;
    private transient Handler mHandler = new Handler(Looper.getMainLooper());
    private AVChatData mData;
    private String mOrderId;
    private String mLogStatus;

    public transient View.OnClickListener mCancelClick = v -> onCancel();
    public transient View.OnClickListener mRefuseClick = v -> onRefuse();
    public transient View.OnClickListener mAcceptClick = v -> onAccept();

    private final Runnable mTimeout = this::lineUpTimeout;

    public InComingVM(Context context, HHDoctorInfo doctorInfo, boolean isCall) {
        super(context);
        mDoctorInfo = doctorInfo;
        this.isCall = isCall;
        mLineUp = new ObservableBoolean(isCall && doctorInfo == null);
    }

    /** A line-up's wait starts with its listener. */
    public void setListener(InComingListener listener) {
        mListener = listener;
        mHandler.removeCallbacks(mTimeout);
        if (isLineUp()) mHandler.postDelayed(mTimeout, LINE_UP_TIMEOUT);
    }

    private void lineUpTimeout() {
        mLineUp.set(false);
        if (mListener != null) mListener.onTimeout();
    }

    public boolean isLineUp() {
        return mLineUp.get();
    }

    public ObservableBoolean getLineUp() {
        return mLineUp;
    }

    /** The user calls (rather than is called). */
    public boolean isSend() {
        return isCall;
    }

    /** A specialist calls the user. */
    public boolean expertCall() {
        return !isCall && mDoctorInfo != null && TextUtils.equals(mDoctorInfo.serviceTypeStatus, "zhuanke");
    }

    public String getIcon() {
        return mDoctorInfo == null ? "" : mDoctorInfo.photourl;
    }

    public String getName() {
        return mDoctorInfo == null ? "" : mDoctorInfo.name;
    }

    /** Places the video call to the doctor's NIM account, with the order id as its extra. */
    public void call(long doctorUuid, String orderId) {
        mOrderId = orderId;
        HHChatSoundPlayer.instance(mContext).play(HHChatSoundPlayer.RingerTypeEnum.CONNECTING);
        AvChatNotification.onCalling();
        AVChatNotifyOption option = new AVChatNotifyOption();
        option.extendMessage = orderId;
        AVChatManager.getInstance().call2(String.valueOf(doctorUuid), AVChatType.VIDEO, option, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                mData = data;
                AvChatNotification.onCallSuccess();
                if (mListener != null) mListener.onCallSuccess(data);
            }

            @Override
            public void onFailed(int code) {
                onAcceptResult();
                if (mListener != null) mListener.onFail(code);
            }

            @Override
            public void onException(Throwable exception) {
                onAcceptResult();
                if (mListener != null) mListener.onException(Log.LogStatus.CALL_EXCEPTION);
            }
        });
    }

    /** The doctor's incoming call; it rings until answered. */
    public void setChatData(AVChatData data) {
        mData = data;
        mOrderId = data.getExtra();
        HHChatSoundPlayer.instance(mContext).play(HHChatSoundPlayer.RingerTypeEnum.RING);
    }

    public void onAccept() {
        if (mData == null) return;
        AVChatManager.getInstance().accept2(mData.getChatId(), new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                AvChatNotification.onAccept();
                if (mListener != null) mListener.onAccept();
            }

            @Override
            public void onFailed(int code) {
                if (mListener != null) mListener.onFail(code);
            }

            @Override
            public void onException(Throwable exception) {
                if (mListener != null) mListener.onException(Log.LogStatus.ACCEPT_EXCEPTION);
            }
        });
    }

    /** The user cancels the outgoing call or the line-up. */
    public void onCancel() {
        onlyHandUp();
        AvChatNotification.onCancel();
        if (mListener != null) mListener.onCancel();
    }

    /** The call is refused (by the user, or because it can't go on): it hangs up and the screen closes. */
    public void onRefuse() {
        onlyHandUp();
        if (mLogStatus != null) Log.sendLog(mContext, mOrderId, mLogStatus);
        AvChatNotification.onRefuse();
        if (mListener != null) mListener.onCancel();
    }

    public void onlyHandUp() {
        onAcceptResult();
        if (mData != null) AVChatManager.getInstance().hangUp2(mData.getChatId(), null);
    }

    /** Stops the ringing and the line-up's wait. */
    public void onAcceptResult() {
        HHChatSoundPlayer.instance(mContext).stop();
        mHandler.removeCallbacks(mTimeout);
    }

    public void setLogStatus(String status) {
        mLogStatus = status;
    }

    /**
     * Takes the server's line-up notices: when a doctor is free for the queued order, the doctor is
     * looked up and called. Other notices are left to the chat.
     */
    public boolean receiveNotification(CustomNotification notification) {
        LineUpMessage message = new LineUpMessage(notification.getContent());
        if (!message.isLineUp()) return false;
        if (!isLineUp()) return true;
        mHandler.removeCallbacks(mTimeout);
        DoctorDetailDC detail = new DoctorDetailDC(mContext);
        String orderId = message.getOrderId();
        detail.simpleDetail(message.getDoctorUuid(), orderId, (success, msg) -> {
            if (mListener == null) return;
            if (!success) {
                errorTips(msg);
                mListener.onFail(-8);
                return;
            }
            mDoctorInfo = detail.mData;
            mLineUp.set(false);
            mListener.onLineUp(orderId, mDoctorInfo);
            call(mDoctorInfo.login.uuid, orderId);
        });
        return true;
    }
}
