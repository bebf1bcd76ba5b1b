/*
 * Renders an incoming or outgoing video-call screen in one of two panels, an expert panel or a
 * doctor panel, chosen by the view model's expertCall flag. bindData fills the chosen panel from
 * the view model, wires its buttons to the view model's click listeners and starts its waiting
 * animation, then stores the model so update and stop can reach it later. In the doctor panel, an
 * observable line-up state toggles the queue tips and image against the doctor name. stop reports
 * to the stored model and halts the waiting animations, while callingUI only swaps the doctor
 * panel's description text.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.video.avchat.viewModel.InComingVM;
import com.galmenix.android.sdk.uikit.utils.HHScreenHelper;
import com.galmenix.android.sdk.uikit.widget.WaitView;
import com.orhanobut.logger.Logger;

/**
 * 呼入界面
 */

public class InComingView extends FrameLayout {

    /**
     * Assigned by bindData only after bindUI has run, so it stays null until the first bind; while
     * null, update returns at once and stop skips the view-model call.
     */
    private InComingVM mVM;

    private TextView mCallDesText;
    private WaitView mWaitView;
    private ImageView mLineUpImage;
    private TextView mDoctorNameText;
    private ImageView mDoctorIcon;
    private Button mCancelBtn;
    private Button mRefuseBtn;
    private Button mAcceptBtn;
    private TextView mLineUpTips;
    /**
     * Bottom bar with refuse and accept; shown only when isSend is false, while mCancelBtn is
     * shown only when isSend is true.
     */
    private View mCallingView;
    private View mDoctorCallingView;

    //expert
    private Button mExpertRefuseBtn;
    private Button mExpertAcceptBtn;
    private ImageView mExpertIcon;
    private TextView mExpertName;
    private WaitView mExpertWaitView;
    private View mExpertCallingView;

    public InComingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_av_incoming_layout, this);
        doInitWidget();
    }

    private void doInitWidget() {
        mCallDesText = (TextView) findViewById(R.id.des);
        mWaitView = (WaitView) findViewById(R.id.wait);
        mLineUpImage = (ImageView) findViewById(R.id.lineup_ad);
        mDoctorNameText = (TextView) findViewById(R.id.name);
        mDoctorIcon = (ImageView) findViewById(R.id.icon);
        mCancelBtn = (Button) findViewById(R.id.cancel);
        mRefuseBtn = (Button) findViewById(R.id.refuse);
        mAcceptBtn = (Button) findViewById(R.id.accept);
        mLineUpTips = (TextView) findViewById(R.id.lineup_tips);
        mCallingView = findViewById(R.id.calling_bottom);
        mDoctorCallingView = findViewById(R.id.doctor_layout);
        initExpertWidget();

        // On a tablet the doctor icon is scaled to fit inside its bounds instead of keeping the
        // layout's scale type.
        if(HHScreenHelper.isPad(getContext())) {
            mDoctorIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    private void initExpertWidget() {
        mExpertCallingView = findViewById(R.id.expert_layout);
        mExpertIcon = (ImageView) findViewById(R.id.expert_icon);
        mExpertName = (TextView) findViewById(R.id.expert_name);
        mExpertRefuseBtn = (Button) findViewById(R.id.expert_refuse);
        mExpertAcceptBtn = (Button) findViewById(R.id.expert_accept);
        mExpertWaitView = (WaitView) findViewById(R.id.expert_wait);
    }

    /**
     * The model is stored after binding, so during bindUI getViewModel still returns the previous
     * model or null.
     */
    public void bindData(InComingVM vm) {
        bindUI(vm);
        mVM = vm;
    }

    public void bindUI(InComingVM vm) {
        // Any exception while binding is logged and swallowed; the expert branch returns early, so
        // the doctor widgets get no listeners for an expert call.
        try {
            if (vm.expertCall()) {
                bindExpertInfo(vm);
                return;
            }
            bindDoctorInfo(vm);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    private void bindExpertInfo(InComingVM vm) {
        setExpertInfo(vm);
        mExpertRefuseBtn.setOnClickListener(vm.mRefuseClick);
        mExpertAcceptBtn.setOnClickListener(vm.mAcceptClick);
        mExpertWaitView.start();
        // Only the expert panel ends up visible; the doctor panel is hidden.
        mExpertCallingView.setVisibility(VISIBLE);
        mDoctorCallingView.setVisibility(GONE);
    }

    private void bindDoctorInfo(InComingVM vm) {
        setDoctorInfo(vm);
        // isSend picks the text: waiting-for-connect when true, the accept hint otherwise.
        mCallDesText.setText(vm.isSend() ? R.string.hh_av_waiting_connect : R.string.hh_av_accept_show_hint);
        mWaitView.start();
        // This method only shows the line-up image and tips; hiding them again is done by
        // updateLineupState through the observer registered below.
        if (vm.isLineUp()) {
            mLineUpImage.setVisibility(VISIBLE);
            if(HHScreenHelper.isPad(getContext())) {
                mLineUpImage.setImageResource(R.drawable.hp_line_up_image_for_pad);
            }else {
                mLineUpImage.setImageResource(R.drawable.hp_line_up_image);
            }
            mLineUpTips.setVisibility(VISIBLE);
        }
        mCancelBtn.setOnClickListener(vm.mCancelClick);
        mRefuseBtn.setOnClickListener(vm.mRefuseClick);
        mAcceptBtn.setOnClickListener(vm.mAcceptClick);
        // Later line-up changes reach updateLineupState, which flips the tips and image against
        // the doctor name.
        vm.getLineUp().addObservable(this::updateLineupState);
        mCallingView.setVisibility(vm.isSend() ? View.GONE : View.VISIBLE);
        mCancelBtn.setVisibility(vm.isSend() ? View.VISIBLE : View.GONE);
    }

    /**
     * true shows the tips and image and hides the doctor name; false does the reverse.
     */
    private void updateLineupState(boolean isLineup) {
        int visibility = isLineup ? VISIBLE : GONE;
        mLineUpTips.setVisibility(visibility);
        mLineUpImage.setVisibility(visibility);
        mDoctorNameText.setVisibility(isLineup ? GONE : VISIBLE);
    }

    /**
     * Only the doctor panel has this description label, so an expert call shows no change.
     */
    public void callingUI() {
        if (mCallDesText != null) {
            mCallDesText.setText(R.string.hh_av_waiting_accept);
        }
    }

    /**
     * Glide shows the pad or phone placeholder from defaultLoading until the image at vm.getIcon()
     * loads into the doctor icon.
     */
    private void setDoctorInfo(InComingVM vm) {
        Glide.with(getContext()).load(vm.getIcon())
                .apply(new RequestOptions().placeholder(defaultLoading())).into(mDoctorIcon);
        mDoctorNameText.setText(vm.getName());
    }

    /**
     * The placeholder drawable follows the same HHScreenHelper.isPad(getContext()) check used for the icon scale
     * type and the line-up image.
     */
    private int defaultLoading() {
        if(HHScreenHelper.isPad(getContext())) {
            return R.drawable.hp_call_default_loading_for_pad;
        }
        return R.drawable.hp_call_default_loading;
    }

    public void stop() {
        try {
            // All steps share one try block, so an exception from onAcceptResult skips stopping
            // both wait views and is only logged.
            if (getViewModel() != null) {
                getViewModel().onAcceptResult();
            }
            if (mWaitView != null) {
                mWaitView.stop();
            }
            if (mExpertWaitView != null) {
                mExpertWaitView.stop();
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * This does nothing until bindData has stored a view model. It reloads only the icon and name,
     * into the expert widgets for an expert call and into the doctor widgets otherwise.
     */
    public void update() {
        InComingVM vm = getViewModel();
        if (vm == null) return;
        if (vm.expertCall()) {
            setExpertInfo(vm);
        } else {
            setDoctorInfo(vm);
        }
    }

    /**
     * Same loading pattern as setDoctorInfo, aimed at the expert icon and name.
     */
    private void setExpertInfo(InComingVM vm) {
        Glide.with(getContext()).load(vm.getIcon())
                .apply(new RequestOptions().placeholder(defaultLoading())).into(mExpertIcon);
        mExpertName.setText(vm.getName());
    }

    public InComingVM getViewModel() {
        return mVM;
    }
}
