/*
 * Builds the in-call screen: it inflates the chat layout, looks up its widgets and adapts them for
 * sound devices and tablets. bindData then hands this view to a ChatVM, wires its buttons and
 * subscribes to its observable time, tips, audio-mode and control-visibility values. A tools
 * panel, a zoomable job image and a connecting overlay are toggled locally, and the flash tool
 * delegates to the bound view model. The connecting overlay animates from construction until
 * connected() is called, and resumeConnect() brings it back.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.DeviceType;
import com.galmenix.android.sdk.config.HHConfig;
import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.galmenix.android.sdk.module.medicRecord.MRecordInfo;
import com.galmenix.android.sdk.module.video.avchat.viewModel.ChatVM;
import com.galmenix.android.sdk.uikit.widget.WaitView;
import com.orhanobut.logger.Logger;

public class ChatView extends FrameLayout {
    private ImageView mDoctorIcon;
    private TextView mDoctorName;
    private View mAudioBottomView;
    private View mBottomLayout;
    private Button mPhotosBtn;
    private TextView mTimeLabel;
    private Button mHangupBtn;
    private Button mSwitchBtn;
    private View mSwitchLayout;
    private ImageView mWaterMark;
    private TextView mTipsText;
    private UploadView mUploadView;
    private GestureImageView mJobImage;
    private Button mShowJobBtn;
    private ChatVM mViewModel;
    private View mJobBgView;
    private ChatToolsView mToolsView;
    private ImageView mShowToolsView;
    private View mConnectLayout;
    private WaitView mConnectWaitView;
    private TextView mCartonView;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_av_chating_layout, this);
        initWidget();
    }

    private void initWidget() {
        mJobImage = findViewById(R.id.job_url);
        mJobBgView = findViewById(R.id.job_icon_layout_bg);
        mDoctorIcon = findViewById(R.id.doctor_icon);
        mDoctorName = findViewById(R.id.doctor_name);
        mAudioBottomView = findViewById(R.id.audio_bottom);
        mBottomLayout = findViewById(R.id.bottom_control);
        mPhotosBtn = findViewById(R.id.photos);
        mTimeLabel = findViewById(R.id.time_label);
        mHangupBtn = findViewById(R.id.hand_up);
        mSwitchLayout = findViewById(R.id.switch_layout);
        mSwitchBtn = findViewById(R.id.change);
        mWaterMark = findViewById(R.id.watermark);
        mTipsText = findViewById(R.id.tips);
        mUploadView = findViewById(R.id.upload);
        mShowJobBtn = findViewById(R.id.showJob);
        mCartonView = findViewById(R.id.carton);
        // The tools listener reads mShowToolsView only when a tool is picked, so looking that view
        // up after this call still sets it in time.
        initToolsView();
        mShowToolsView = findViewById(R.id.showTools);
        mConnectWaitView = findViewById(R.id.connect_wait);
        mConnectLayout = findViewById(R.id.connect_layout);
        mShowJobBtn.setOnClickListener(view -> showJob(true));
        mShowToolsView.setOnClickListener(view -> showTools());
        //初始化图片浏览的缩放与点击手势
        initJobConfig();
        // On sound devices the job button is shown up front, and the photos entry is either
        // restyled with the pad icon and white text or removed along with its layout. The camera
        // switch and the tools toggle are hidden.
        if (isSoundDevice()) {
            mShowJobBtn.setVisibility(VISIBLE);
            if (HHConfig.soundDevicePhotos) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.hh_av_chat_photos_for_pad);
                mPhotosBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be
                // set first or the icon will not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mPhotosBtn.setCompoundDrawables(null, drawable, null, null);
            } else {
                findViewById(R.id.photos_layout).setVisibility(GONE);
            }
            mSwitchBtn.setVisibility(GONE);
            mShowToolsView.setVisibility(GONE);
        }
        if (com.galmenix.android.sdk.uikit.utils.HHScreenHelper.isPad(getContext())) {
            mDoctorIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // The waiting animation runs from construction until connected() stops it.
        mConnectWaitView.start();
    }

    private boolean isSoundDevice() {
        return HHConfig.deviceType == DeviceType.SOUND;
    }

    /**
     * Allows zoom up to 10x, with a double tap zooming to 3x. A confirmed single tap closes the
     * job image, and returning false leaves every gesture unconsumed.
     */
    private void initJobConfig() {
        mJobImage.getController().getSettings().setMaxZoom(10).setDoubleTapZoom(3);
        mJobImage.getController().setOnGesturesListener(new GestureController.OnGestureListener() {
            @Override
            public void onDown(MotionEvent e) {

            }

            @Override
            public void onUpOrCancel(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                showJob(false);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }
        });
    }

    /**
     * The view model attaches its surfaces first through initSurface. mViewModel is stored only
     * after setDoctorInfo, and any exception is just logged, which can leave the later steps
     * unbound.
     */
    public void bindData(ChatVM vm) {
        try {
            vm.initSurface(this);
            setDoctorInfo(vm);
            this.mViewModel = vm;
            bindButtons(vm);
            vm.mVideoTime.addObservable(s -> mTimeLabel.setText(s));
            vm.hideControl.addObservable(integer -> {
                mBottomLayout.setVisibility(integer ? GONE : VISIBLE);
            });
            vm.isAudio.addObservable(b -> updateAudioUI(b));
            vm.disableHangup.addObservable(b -> {
                try {
                    mHangupBtn.setEnabled(!b);
                } catch (Exception e) {
                    Log.e("HH", e.getMessage());
                }
            });
            // Applies the audio layout for the value already held, independent of the observer
            // registered above.
            if (vm.isAudio.get()) {
                updateAudioUI(true);
            }
            vm.showTips.addObservable(b -> {
                if (mTipsText != null) {
                    // post queues the change on the view's message queue, so it runs on the UI
                    // thread whichever thread fires the observable.
                    mTipsText.post(() -> updateTipsVisible(b));
                }
            });
            vm.mTips.addObservable(data -> {
                if (mTipsText != null) {
                    mTipsText.post(() -> {
                        mTipsText.setText(data);
                    });
                }
            });
            // The watermark logo is loaded only when a logo URL exists and the device is not a
            // sound device.
            if (!TextUtils.isEmpty(vm.getLogo()) && !isSoundDevice())
                Glide.with(getContext())
                        .asBitmap().load(vm.getLogo()).apply(new RequestOptions()
                        .centerInside())
                        .into(mWaterMark);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    private void updateTipsVisible(boolean b) {
        if (mTipsText == null) return;
        mTipsText.setVisibility(b ? VISIBLE : GONE);
    }

    /**
     * Audio mode shows the doctor's name, icon and audio controls and hides the camera switch and
     * watermark; video mode does the opposite. The null check skips calls made before the widgets
     * are found.
     */
    private void updateAudioUI(boolean b) {
        if (mDoctorName == null) return;
        int visible = b ? VISIBLE : GONE;
        int videoVisible = b ? GONE : VISIBLE;
        mDoctorName.setVisibility(visible);
        mDoctorIcon.setVisibility(visible);
        mAudioBottomView.setVisibility(visible);
        mSwitchLayout.setVisibility(videoVisible);
        mWaterMark.setVisibility(videoVisible);
    }

    private void bindButtons(ChatVM vm) {
        mHangupBtn.setOnClickListener(vm.mHandUp);
        mSwitchBtn.setOnClickListener(vm.mSwitchCamera);
        mPhotosBtn.setOnClickListener(vm.mStartCameraClick);
    }

    public void setDoctorInfo(ChatVM vm) {
        try {
            Glide.with(getContext())
                    .asBitmap()
                    .load(vm.getPhotoUrl())
                    .apply(new RequestOptions().centerCrop())
                    .into(mDoctorIcon);
            // The tools panel always starts closed. The photos button and the tools toggle both
            // follow showPhotos(); the tools toggle stays hidden on sound devices.
            mToolsView.setVisibility(GONE);
            mPhotosBtn.setVisibility(vm.showPhotos() ? VISIBLE : GONE);
            mShowToolsView.setVisibility(vm.showPhotos() && !isSoundDevice() ? VISIBLE : GONE);
            mDoctorName.setText(vm.getDoctorName());
            // Without a job URL, the job entry in the tools panel and the job button are removed.
            // Otherwise the image is loaded now but stays hidden until showJob(true).
            if (TextUtils.isEmpty(vm.getJobUrl())) {
                if (mToolsView != null) {
                    mToolsView.hiddenJob();
                }
                mShowJobBtn.setVisibility(View.GONE);
            } else {
                Glide.with(getContext()).load(vm.getJobUrl()).into(mJobImage);
            }
        } catch (Exception e) {
            Log.e("HH", e.getMessage());
        }
    }

    /**
     * Does nothing when the layout has no upload view; otherwise it shows the record there and
     * routes the view's clicks to the listener.
     */
    public void setPhotosVM(MRecordInfo recordInfo, OnClickListener listener) {
        if (mUploadView != null) {
            mUploadView.bind(recordInfo);
            mUploadView.setOnClickListener(listener);
        }
    }

    /**
     * The background view and the image always change together, so showJonIcon reflects both.
     */
    public void showJob(boolean show) {
        int visibility = show ? VISIBLE : GONE;
        mJobBgView.setVisibility(visibility);
        mJobImage.setVisibility(visibility);
    }

    /**
     * True while the job image is on screen.
     */
    public boolean showJonIcon() {
        return mJobImage.getVisibility() == VISIBLE;
    }

    /**
     * The panel and its toggle are kept mutually exclusive: opening the panel hides the toggle,
     * and closing it shows the toggle again.
     */
    private void showTools() {
        mToolsView.setVisibility(VISIBLE);
        mShowToolsView.setVisibility(GONE);
    }

    private void closeTools() {
        mToolsView.setVisibility(GONE);
        mShowToolsView.setVisibility(VISIBLE);
    }

    /**
     * The job tool opens the job image and closes the panel. The flash tool asks the bound view
     * model to toggle and passes the result to the panel's onFlash; it is ignored until bindData
     * has stored a view model. Exceptions are logged instead of propagating.
     */
    private void initToolsView() {
        mToolsView = findViewById(R.id.tools);
        mToolsView.addListener(type -> {
            try {
                switch (type) {
                    case job:
                        showJob(true);
                        closeTools();
                        break;
                    case flash:
                        if (mViewModel != null) {
                            mToolsView.onFlash(mViewModel.onFlash());
                        }
                        break;
                    case close:
                        closeTools();
                        break;
                }
            } catch (Exception e) {
                Logger.e(e.toString());
            }
        });
    }

    /**
     * Hides the connecting overlay and stops its animation, and resumeConnect reverses both.
     * Errors are only logged.
     */
    public void connected() {
        try {
            mConnectLayout.setVisibility(GONE);
            mConnectWaitView.stop();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    public void resumeConnect() {
        try {
            mConnectLayout.setVisibility(VISIBLE);
            mConnectWaitView.start();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }
}
