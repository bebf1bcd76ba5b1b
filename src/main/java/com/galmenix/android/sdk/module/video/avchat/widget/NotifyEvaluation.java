/*
 * Shows a post-call evaluation as a bottom-sheet dialog that moves through panels: a two-answer
 * question, a confirmation with a tick, a star rating with free text, and a thank-you panel. The
 * static notify factory builds it, inflates the layout (which wires every widget), hands the
 * question, order id and doctor id to a CommentVM, shows it and fills in the answer texts. Answer
 * and rating clicks go to the CommentVM, whose endCreate and endSatisfy callbacks switch panels.
 * Showing slides the content up; dismiss slides it down and only when that animation ends closes
 * the dialog and fires the end listener.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.video.avchat.data.Question;
import com.galmenix.android.sdk.module.video.avchat.viewModel.CommentVM;
import com.galmenix.android.sdk.module.video.avchat.viewModel.HHCommentEndListener;
import com.galmenix.android.sdk.module.video.avchat.viewModel.HHCommentProcessListener;
import com.galmenix.android.sdk.uikit.widget.HHCircleTickView;
import com.galmenix.android.sdk.uikit.widget.ratingbar.HHBaseRatingBar;
import com.galmenix.android.sdk.uikit.widget.ratingbar.HHScaleRatingBar;
import com.orhanobut.logger.Logger;

public class NotifyEvaluation extends Dialog {

    private CommentVM mCommentVM;
    /**
     * Set true while the slide-down animation runs so dismiss ignores repeated calls until it
     * ends.
     */
    private boolean mIsAnimating = false;
    /**
     * Duration in milliseconds shared by the slide-up and slide-down animations.
     */
    private static final int mAnimationDuration = 200;

    private View mContentView;
    private ImageButton mCloseBtn;
    private EditText mRatingTxt;
    private LinearLayout mTipHospitalLayout;
    private LinearLayout mTipBetterLayout;
    private LinearLayout mRatingLayout;
    private LinearLayout mThanksLayout;
    private TextView mTitleLabel;
    private TextView mContentLabel;
    private Button mAnswerOneBtn;
    private Button mAnswerTwoBtn;
    private HHCircleTickView mTipBetterTickView;
    private TextView mRatingTip;
    private Button mRatingCommitBtn;
    private HHCircleTickView mThanksTickView;

    private HHCommentEndListener mEndListener;
    private Button mToRatingBtn;
    private Button mRatingBtn;

    public NotifyEvaluation(Context context) {
        super(context, R.style.HHUI_BottomSheet);
        // The CommentVM is created here, before any layout exists; notify later supplies its
        // context, question and ids.
        mCommentVM = new CommentVM(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Removing decor padding and setting full width, content height and bottom gravity makes
        // the window a sheet pinned to the screen's lower edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // Outside touches and the back key do not close it, so it only goes away through dismiss.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The inflated root is kept because both animations run on it and every widget is looked
        // up from it, so this int overload must run before any method touching widgets.
        mContentView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        super.setContentView(mContentView);

        // init ui
        initUI();
    }

    private void initUI() {
        mCloseBtn = (ImageButton) mContentView.findViewById(R.id.close);
        mCloseBtn.setOnClickListener((View v) -> {
            dismiss();
        });
        mTitleLabel = (TextView) mContentView.findViewById(R.id.title);
        mTipHospitalLayout = (LinearLayout) mContentView.findViewById(R.id.tip_hospital_layout);
        mContentLabel = (TextView) mContentView.findViewById(R.id.content);
        mAnswerOneBtn = (Button) mContentView.findViewById(R.id.answerOne);
        mAnswerTwoBtn = (Button) mContentView.findViewById(R.id.answerTwo);
        // Both answer buttons share onClickAnswer, which tells them apart by view id.
        mAnswerOneBtn.setOnClickListener(this::onClickAnswer);
        mAnswerTwoBtn.setOnClickListener(this::onClickAnswer);

        mToRatingBtn = (Button) mContentView.findViewById(R.id.ratingButton);
        mToRatingBtn.setOnClickListener(this::onClickToRating);

        mTipBetterLayout = (LinearLayout) mContentView.findViewById(R.id.better_layout);
        mTipBetterTickView = (HHCircleTickView) mContentView.findViewById(R.id.tickView);

        mRatingBtn = (Button) mContentView.findViewById(R.id.ratingButton2);
        // Both rating buttons lead to the same onClickToRating switch.
        mRatingBtn.setOnClickListener(this::onClickToRating);

        mRatingLayout = (LinearLayout) mContentView.findViewById(R.id.rating_layout);
        HHScaleRatingBar ratingBar = (HHScaleRatingBar) mContentView.findViewById(R.id.ratingbar);
        ratingBar.setOnRatingChangeListener((HHBaseRatingBar baseRatingBar, float rating) -> {
            // The float rating is truncated to an int, so 3.5 becomes 3, and the tip text is
            // refreshed from that value.
            mCommentVM.setRating((int) rating);
            setRatingTip();
        });
        mRatingTxt = (EditText) mContentView.findViewById(R.id.rating_txt);
        mRatingTip = (TextView) mContentView.findViewById(R.id.rating_tip);

        mRatingCommitBtn = (Button) mContentView.findViewById(R.id.rating_btn);
        mRatingCommitBtn.setOnClickListener(v -> { onClickRatingCommit(); });

        mThanksLayout = (LinearLayout) mContentView.findViewById(R.id.evaluate_complete_layout);
        mThanksTickView = (HHCircleTickView) mContentView.findViewById(R.id.thanks_tick);

        // endCreate swaps to the confirmation panel and endSatisfy to the thank-you panel; when
        // each fires is decided by CommentVM.
        mCommentVM.setListener(new HHCommentProcessListener() {
            @Override
            public void endCreate() {
                answerSwitchView();
            }

            @Override
            public void endSatisfy() {
                ratingCompleteSwitchView();
            }
        });

        setLocalTitle(R.string.hh_comment_main_title);
        // Shows the tip for the model's starting rating before the user touches the bar.
        setRatingTip();
    }

    private void setRatingTip() {
        String tip = mCommentVM.getRatingTip(mCommentVM.getRating());
        mRatingTip.setText(tip);
    }

    private void setupData() {
        // Without a question, the answer buttons and content label keep their layout text.
        if (mCommentVM.getQuestion() == null) return;
        mAnswerOneBtn.setText(mCommentVM.getAnswerOne());
        mAnswerTwoBtn.setText(mCommentVM.getAnswerTwo());
        mContentLabel.setText(mCommentVM.getQuestionContent());
    }

    public void setEndListener(HHCommentEndListener listener) {
        this.mEndListener = listener;
    }

    public void onClickAnswer(View view) {
        String answer = null;
        int resId = view.getId();
        if (resId == R.id.answerOne) {
            answer = mCommentVM.getAnswerOne();
        } else if (resId == R.id.answerTwo) {
            answer = mCommentVM.getAnswerTwo();
        }
        // The pressed button is marked selected; a view id matching neither button leaves answer
        // null, which is still passed to create.
        view.setSelected(true);
        mCommentVM.create(answer);
    }

    @Override
    public void show() {
        super.show();
        // The slide-up starts right after the window is shown, so the content enters from below
        // instead of appearing in place.
        animateUp();
    }

    @Override
    public void dismiss() {
        // The dialog is not removed here but at the end of animateDown; calls arriving while that
        // animation runs are dropped.
        if (mIsAnimating) return;
        animateDown();
    }

    public void onClickToRating(View view) {
        // Hides both question-side panels whichever was showing, then shows the rating panel under
        // the satisfaction title.
        mTipHospitalLayout.setVisibility(View.GONE);
        mTipBetterLayout.setVisibility(View.GONE);
        mRatingLayout.setVisibility(View.VISIBLE);

        setLocalTitle(R.string.hh_comment_satisfaction_title);
    }

    public void onClickRatingCommit() {
        String content = mRatingTxt.getText().toString();
        // A rating of 0, meaning no star chosen, makes the commit button do nothing; the text
        // itself may be empty.
        if (mCommentVM.getRating() > 0) {
            mCommentVM.satisfy(content);
        }
    }

    private void answerSwitchView() {
        mTipHospitalLayout.setVisibility(View.GONE);
        mTipBetterLayout.setVisibility(View.VISIBLE);
        mTipBetterTickView.playTick();
    }

    private void ratingCompleteSwitchView() {
        mTipBetterLayout.setVisibility(View.GONE);
        mRatingLayout.setVisibility(View.GONE);
        mThanksLayout.setVisibility(View.VISIBLE);
        mThanksTickView.playTick();

        // The sheet closes itself 2000 ms after the thank-you tick, through the animated dismiss.
        new Handler().postDelayed(this::dismiss, 2000);
    }

    private void setLocalTitle(int resId) {
        mTitleLabel.setText(resId);
    }

    public static NotifyEvaluation notify(
            Context context,
            Question question,
            String orderId,
            String doctorId,
            HHCommentEndListener listener
    ) {
        // Returns null without showing anything and without calling the listener when there is no
        // question, so callers must handle null.
        if (question == null) return null;
        NotifyEvaluation notifyEvaluation = new NotifyEvaluation(context);
        // setContentView runs first so initUI has wired the widgets and CommentVM listener before
        // data is set.
        notifyEvaluation.setContentView(R.layout.hh_comment_main);
        notifyEvaluation.mCommentVM.setContext(context);
        notifyEvaluation.mCommentVM.setQuestion(question);
        notifyEvaluation.mCommentVM.setOrderId(orderId);
        notifyEvaluation.mCommentVM.setDoctorId(doctorId);
        notifyEvaluation.setEndListener(listener);
        // If show or setupData throws, the end listener is called at once and the dialog is still
        // returned.
        try {
            notifyEvaluation.show();
            notifyEvaluation.setupData();
        } catch (Exception e) {
            if (listener != null) listener.end();
        }

        return notifyEvaluation;
    }

    private void animateUp() {
        if (mContentView == null) return;
        // Slides from one full own height below to its resting place while fading in; fill-after
        // keeps the final frame.
        TranslateAnimation tranAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F
        );
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0F, 1.0F);
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(tranAnim);
        animSet.addAnimation(alphaAnim);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(mAnimationDuration);
        animSet.setFillAfter(true);
        mContentView.startAnimation(animSet);
    }

    private void animateDown() {
        if (mContentView == null) return;
        AnimationSet animSet = new AnimationSet(true);
        // The reverse of animateUp: slides down by its own height while fading out.
        TranslateAnimation tranAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0F
        );
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0F, 0.0F);
        animSet.addAnimation(tranAnim);
        animSet.addAnimation(alphaAnim);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(mAnimationDuration);
        animSet.setFillAfter(true);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimating = false;
                // The real close is posted to the content view's queue; it calls Dialog's own
                // dismiss to bypass this class's override, then notifies the end listener.
                mContentView.post(() -> {
                    try {
                        NotifyEvaluation.super.dismiss();
                        if (mEndListener != null) mEndListener.end();
                    } catch (Exception e) {
                        Logger.e(e.toString());
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContentView.startAnimation(animSet);
    }
}
