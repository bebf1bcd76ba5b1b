/*
 * Shows a bottom-sheet dialog that asks the user to confirm a stored phone number or to enter a
 * new one, and reports the outcome through OnSetPhone. The static notify method sets up the dialog
 * in a fixed order: the stored number first, then the layout, then the listener, then show. The
 * layout holds three panels, the existing-number panel, the edit panel and the success panel,
 * which slide sideways over one another. Only the success panel is shown through the public
 * showSuccessView, and nothing in this class calls it. Dismissal is animated: the sheet slides
 * down and fades out before the real Dialog dismissal runs.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.user.CurrentUser;
import com.orhanobut.logger.Logger;

public class NotifyPhoneCall extends Dialog{
    /**
     * Length in milliseconds of the whole-sheet slide up and slide down; the panel slides inside
     * the sheet use VIEW_ANIMATION instead.
     */
    private static final int mAnimationDuration = 200;
    /**
     * True only while the slide-down runs, so dismiss() ignores calls made during it.
     */
    private boolean mIsAnimating = false;
    private View mContentView;

    private View mHaveView;
    private View mUpdateView;
    private View mSuccessView;
    private TextView mCancelView;
    private View mBackView;
    private EditText mEditText;
    private TextView mSuccessTips;

    /**
     * Normalised stored number, or null when none is usable; parserView reads it to choose the
     * first panel, and doUpdateClick overwrites it.
     */
    private String mPhone;

    private OnSetPhone mListener;

    /**
     * Length in milliseconds of each sideways panel slide.
     */
    private static final int VIEW_ANIMATION = 320;

    private NotifyPhoneCall(Context context) {
        super(context, R.style.HHUI_BottomSheet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the decor padding and setting MATCH_PARENT width with bottom gravity makes the
        // window a full-width sheet pinned to the bottom edge.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams w = this.getWindow().getAttributes();
        w.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        w.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(w);
        setCanceledOnTouchOutside(true);
        // Runs on an outside touch or a back press. It tells the listener first and then calls the
        // overridden dismiss(), so the slide-down animation still plays.
        setOnCancelListener(dialog -> {
            try {
                if(mListener != null){
                    mListener.onCancel();
                }
                dialog.dismiss();
            }catch(Exception e){
                Logger.e(e.toString());
            }
        });
    }


    @Override
    public void setContentView(int layoutResID) {
        // The content is inflated with no parent so parserView can look up the child views and set
        // their text before the view is attached.
        mContentView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        parserView();
        super.setContentView(mContentView);
    }

    /**
     * Must be called before the user can press a button; every listener call is null-guarded, so a
     * missing listener only drops the result.
     */
    void setListener(OnSetPhone l){
        this.mListener = l;
    }

    /**
     * Must run before setContentView(int), because parserView reads mPhone once while the layout
     * is set up.
     */
    void setPhone(String phone){
        // Null or an empty string both leave the dialog with no stored number, which opens it on
        // the edit panel.
        if(TextUtils.isEmpty(phone)){
            mPhone = null;
            return;
        }
        try {
            // values starting with "hh" or "kb" are not treated as phone numbers
            if (phone.toLowerCase().startsWith("hh") || phone.toLowerCase().startsWith("kb"))
                mPhone = null;
            else mPhone = phone;
        }catch (Exception e){
            Logger.e(e.toString());
            // Any failure while checking the prefix is treated as having no number.
            mPhone = null;
        }
    }

    public View getContentView() {
        return mContentView;
    }

    @Override
    public void setContentView(View view) {
        // Unlike the layout-id overload, this one does not call parserView, so the panel fields
        // and click handlers are set only when a layout id is used.
        mContentView = view;
        super.setContentView(view);
    }

    private void animateUp(){
        if(mContentView == null) return;
        // Moves from one full height of the view below its place (Y fraction 1) up to its place,
        // together with a fade from 0 to 1 alpha over 200 ms. Fill-after keeps the end state.
        TranslateAnimation transAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation a = new AlphaAnimation(0, 1);
        AnimationSet ast = new AnimationSet(true);
        ast.addAnimation(transAnim);
        ast.addAnimation(a);
        ast.setInterpolator(new DecelerateInterpolator());
        ast.setDuration(mAnimationDuration);
        ast.setFillAfter(true);
        mContentView.startAnimation(ast);
    }

    private void animateDown(){
        if(mContentView == null) return;
        // Mirror of animateUp: slides one own height down while fading to transparent.
        TranslateAnimation transAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        AlphaAnimation a = new AlphaAnimation(1, 0);
        AnimationSet ast = new AnimationSet(true);
        ast.addAnimation(transAnim);
        ast.addAnimation(a);
        ast.setInterpolator(new DecelerateInterpolator());
        ast.setDuration(mAnimationDuration);
        ast.setFillAfter(true);
        ast.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimating = false;
                // super.dismiss bypasses the overridden dismiss(), which would start the
                // slide-down again. Posting it defers the window removal until after the animation
                // callback returns.
                mContentView.post(() -> {
                    try {
                        NotifyPhoneCall.super.dismiss();
                    }catch (Exception e){
                        Logger.e(e.toString());
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContentView.startAnimation(ast);
    }

    @Override
    public void show() {
        // super.show() must come first, so the window and view exist before the animation starts
        // on them.
        super.show();
        animateUp();
        // With no stored number the edit panel is already showing. The keyboard is opened after a
        // 100 ms delay, which gives the window time to take focus.
        if(TextUtils.isEmpty(mPhone) && mContentView != null)
            mContentView.postDelayed(this::showKeyboard, 100);
    }

    @Override
    public void dismiss() {
        // Repeated dismiss calls during the slide-down are dropped, so only one animation and one
        // real dismissal happen.
        if (mIsAnimating) return;
        animateDown();
    }

    private void parserView(){
        mBackView = mContentView.findViewById(R.id.hh_notify_back);
        mEditText = mContentView.findViewById(R.id.hh_edit_phone);

        mHaveView = mContentView.findViewById(R.id.hh_notify_view);
        mUpdateView = mContentView.findViewById(R.id.hh_update_layout);
        mSuccessView = mContentView.findViewById(R.id.hh_success_layout);
        mCancelView = mContentView.findViewById(R.id.hh_notify_cancel);
        mSuccessTips = mContentView.findViewById(R.id.hh_notify_success_text);

        // The change-number button slides the existing-number panel out to the left and the edit
        // panel in from the right, then shows the back button so the user can return.
        mContentView.findViewById(R.id.hh_phone_update).setOnClickListener(v -> {
            mEditText.requestFocus();
            hiddenHome();
            updateViewAnimation();
            showKeyboard();

            mBackView.setVisibility(View.VISIBLE);
        });

        mBackView.setOnClickListener(v -> doBackClick());

        mContentView.findViewById(R.id.hh_use_phone).setOnClickListener(v -> doUsePhone());
        mCancelView.setOnClickListener(v -> doCancelClick());
        mContentView.findViewById(R.id.hh_update_btn).setOnClickListener(v -> doUpdateClick());

        // For a stored number, for example 13800000000, both texts are filled with it and the
        // existing-number panel stays visible. Otherwise the edit panel is shown directly and the
        // texts prompt for a new number.
        if(!TextUtils.isEmpty(mPhone)){
            TextView view = mContentView.findViewById(R.id.hh_notify_have_text);
            view.setText(getContext().getString(R.string.hh_notify_phone_text, mPhone));
            view = mContentView.findViewById(R.id.hh_notify_text);
            view.setText(getContext().getString(R.string.hh_notify_update_phone_tips, mPhone));
        }else {
            mUpdateView.setVisibility(View.VISIBLE);
            mHaveView.setVisibility(View.GONE);
            TextView view = mContentView.findViewById(R.id.hh_notify_text);
            view.setText(R.string.hh_notify_new_phone_tips);
        }
    }

    private void errorTips(String tips){
        // An empty message shows nothing. Otherwise a short toast is shown centred on the screen.
        if(TextUtils.isEmpty(tips)) return;
        Toast toast = Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void doUpdateClick(){
        String phone = mEditText.getText().toString();
        // Only empty input or input shorter than 6 characters is rejected here. For example
        // "12345" shows the toast and returns without calling the listener.
        if(TextUtils.isEmpty(phone) || phone.length() < 6){
            errorTips("请输入6-11位电话号码");
            return;
        }
        hiddenKeyboard(mEditText);
        mBackView.setVisibility(View.INVISIBLE);

        // The success text is chosen from mPhone before the next line overwrites it, so it tells
        // an added number apart from a changed one.
        if(TextUtils.isEmpty(mPhone))
            mSuccessTips.setText(getContext().getString(R.string.hh_notify_success_tips_text, "添加手机号码成功，"));
        else  mSuccessTips.setText(getContext().getString(R.string.hh_notify_success_tips_text, "修改号码成功，"));
        mPhone = phone;
        // The dialog does not switch panels itself; the listener receives the new number and can
        // call showSuccessView.
        if(mListener != null)
            mListener.onPhone(phone);
    }

    private void doUsePhone(){
        // Confirms the stored number unchanged, with an empty prefix in the success text. mPhone
        // can be null here if the existing-number panel were reachable without a stored number.
        mSuccessTips.setText(getContext().getString(R.string.hh_notify_success_tips_text, ""));
        if(mListener != null)
            mListener.onPhone(mPhone);
    }

    public void showSuccessView(){
        mSuccessView.setVisibility(View.VISIBLE);
        mHaveView.setVisibility(View.GONE);
        mUpdateView.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the cancel button's space, so the layout does not
        // shift.
        mCancelView.setVisibility(View.INVISIBLE);

        hiddenHome();
        successViewAnimation();
        // The edit panel leaves toward the left (-1) while the success panel enters from the
        // right, which reads as moving forward.
        hiddenUpdate(-1f);
    }

    private void doCancelClick(){
        if(mListener != null){
            mListener.onCancel();
        }
        dismiss();
    }

    private void doBackClick(){
        // Reverses the change-number step: the edit panel slides out to the right and the
        // existing-number panel slides back in from the left.
        resumeInit();
        hiddenKeyboard(mEditText);
        mBackView.setVisibility(View.GONE);
    }

    private void resumeInit(){
        hiddenUpdate(1f);
        if(mHaveView == null) return;
        mHaveView.setVisibility(View.VISIBLE);

        // RELATIVE_TO_PARENT X values are fractions of the parent's width, so -1 to 0 moves the
        // panel from one full width left of its place back into it.
        TranslateAnimation trans = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT,0,
                Animation.RELATIVE_TO_PARENT,0);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(trans);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(VIEW_ANIMATION);
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // Also hides the edit panel when this slide ends, matching what hiddenUpdate's
                    // own end listener does.
                    mUpdateView.setVisibility(View.GONE);
                    Logger.e("animation end");
                }catch (Exception e){
                    Logger.e(e.toString());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mHaveView.startAnimation(set);
    }

    private void successViewAnimation(){
        if(mSuccessView == null) return;
        mSuccessView.setVisibility(View.VISIBLE);
        // Enters from one full parent width to the right (1 to 0). Fill-after keeps it in place
        // afterwards.
        TranslateAnimation trans = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT,0,
                Animation.RELATIVE_TO_PARENT,0);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(trans);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(VIEW_ANIMATION);
        set.setFillAfter(true);
        mSuccessView.startAnimation(set);
    }

    private void hiddenUpdate(float toX){
        if(mUpdateView == null) return;
        TranslateAnimation trans = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT,0,
                Animation.RELATIVE_TO_PARENT,0);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(trans);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(VIEW_ANIMATION);
        // Fill-after is off, so the view would snap back into place when the slide ends. The end
        // listener sets it to GONE so it does not reappear.
        set.setFillAfter(false);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    mUpdateView.setVisibility(View.GONE);
                }catch (Exception e){
                    Logger.e(e.toString());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mUpdateView.startAnimation(set);
    }

    private void hiddenHome(){
        if(mHaveView == null) return;
        TranslateAnimation trans = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, -1,
                Animation.RELATIVE_TO_PARENT,0,
                Animation.RELATIVE_TO_PARENT,0);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(trans);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(VIEW_ANIMATION);
        // Same pattern as hiddenUpdate: the panel slides one parent width to the left, then is set
        // to GONE when the slide ends, because fill-after is off.
        set.setFillAfter(false);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    mHaveView.setVisibility(View.GONE);
                }catch (Exception e){
                    Logger.e(e.toString());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mHaveView.startAnimation(set);
    }

    private void updateViewAnimation(){
        if(mUpdateView == null) return;
        // The panel is made visible before it is animated, since an animation on a GONE view is
        // not drawn.
        mUpdateView.setVisibility(View.VISIBLE);
        TranslateAnimation trans = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT,0,
                Animation.RELATIVE_TO_PARENT,0);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(trans);
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(VIEW_ANIMATION);
        set.setFillAfter(true);
        mUpdateView.startAnimation(set);
    }

    private void showKeyboard(){
        try{
            doOpenKeyboard();
        }catch(Exception e){
            Logger.e(e.toString());
        }
    }

    private void doOpenKeyboard(){
        try {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                // toggleSoftInput switches the keyboard's state, so it opens the keyboard only
                // when it is currently hidden.
                manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                        0);
            }

        }catch (Exception e){
            Logger.e(e.toString());
        }
    }

    private void hiddenKeyboard(View v){
        try {
            // A view without a window token is not attached to a window, and
            // hideSoftInputFromWindow needs that token.
            if (v == null || v.getWindowToken() == null)
                return;
            InputMethodManager manager = (InputMethodManager) v.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(v.getWindowToken(),
                        0);
            }
        }catch(Exception e){
            Logger.e(e.toString());
        }
    }

    public static NotifyPhoneCall notify(Context context, OnSetPhone l){
        NotifyPhoneCall call = new NotifyPhoneCall(context);
        // The stored number is loaded before the layout is set, because parserView decides the
        // first panel from it.
        call.setPhone(CurrentUser.getPhoneNum(context));
        call.setContentView(R.layout.hh_notify_phone_view);
        call.setListener(l);
        try {
            // If showing fails, for example when the context can no longer host a window, the
            // listener gets onCancel. The dialog is still returned to the caller.
            call.show();
        }catch (Exception e){
            l.onCancel();
        }
        return call;
    }

    /**
     * onPhone receives either the confirmed stored number or a newly entered one of at least 6
     * characters. onCancel is called on the cancel button, on an outside-touch or back cancel, and
     * when notify cannot show the dialog.
     */
    public interface OnSetPhone{
        void onPhone(String pho);
        void onCancel();
    }
}
