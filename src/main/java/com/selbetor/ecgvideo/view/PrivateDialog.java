/*
 * A shared, builder-style agreement dialog. Callers set title, message and button texts through
 * the chained setters, register a listener, then call create or showConnectDialog. The dialog
 * inflates its layout, adds two clickable ranges to the message and routes their taps and the
 * button taps to the listener. The singleton keeps these settings, the listener and the current
 * dialog between calls. Either button clears the listener, so a listener must be set again before
 * each showing.
 */
package com.selbetor.ecgvideo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.selbetor.ecgvideo.R;

/**
 * 隐私协议点击对话框
 */

public class PrivateDialog {
    private static PrivateDialog instance;
    private String title = "温馨提示", message = "", sure, cancel;
    private OnTipItemClickListener listener;
    private Dialog tipDialog;
    private long clickTime = 0;
    /**
     * Double-checked lazy creation of the single shared instance.
     */
    public static PrivateDialog getInstance(){
        if (instance == null){
            synchronized (PrivateDialog.class){
                if (instance == null){
                    instance = new PrivateDialog();
                }
            }
        }
        return instance;
    }

    /**
     * Any open dialog is closed first. If cancel was tapped less than 500 ms ago, the method
     * returns without showing a new one. sure and cancel start as null and are read with isEmpty,
     * so both must be set before showing.
     */
    public void showConnectDialog(final Context context) {
        dismiss();
        if (SystemClock.elapsedRealtime() - clickTime < 500) {
            return;
        }
        tipDialog = new AlertDialog.Builder(context).create();
        tipDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_private, null, false);
        TextView tvTitle = view.findViewById(R.id.tv_sava_dialog_title);//标题
        TextView tvMessage = view.findViewById(R.id.tv_sava_dialog_message);//消息
        TextView tvCancel = view.findViewById(R.id.tv_sava_dialog_cancel); //取消
        TextView tvSure = view.findViewById(R.id.tv_sava_dialog_confirg);//确定
        SpannableStringBuilder ssb = new SpannableStringBuilder(tvMessage.getText().toString());
        // Spans are placed at fixed character offsets 21–29 and 30–36 of the layout's message
        // text, so that text must be at least 36 characters long and keep those ranges. The first
        // range calls userClick and the second calls termsClick.
        ssb.setSpan(new CliSpan(context, 1), 21, 29, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new CliSpan(context, 2), 30, 36, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvMessage.setText(ssb);
        // LinkMovementMethod is what delivers taps to the ClickableSpans.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        if (!title.isEmpty()) {
            tvTitle.setText(title);
        }
        // A message of its own replaces the layout's agreement text and its links.
        if (!message.isEmpty()) {
            tvMessage.setText(message);
        }
        if (!cancel.isEmpty()) {
            tvCancel.setText(cancel);
        }
        if (!sure.isEmpty()) {
            tvSure.setText(sure);
        }

        view.findViewById(R.id.tv_sava_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the cancel time that the 500 ms guard in showConnectDialog checks.
                clickTime = SystemClock.elapsedRealtime();
                dismiss();
                if (listener != null) {
                    listener.cancelClick();
                }
                listener = null;
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.sureClick();
                }
                listener = null;
            }
        });
        tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the search key. Back and other keys are passed through, though
                // setCancelable(false) below stops back from closing the dialog.
                if (keyCode == KeyEvent.KEYCODE_SEARCH){
                    return true;
                }
                return false;
            }
        });
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipDialog.show();
        tipDialog.setCancelable(false);
        // The content view is set after show, on the dialog window, replacing the AlertDialog's
        // own layout.
        tipDialog.getWindow().setContentView(view);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = tipDialog.getWindow().getAttributes();
        // The dialog width is 80% of the display width; for example, a 1080 px display gives 864
        // px.
        lp.width = (int) (display.getWidth() * 0.8);
        tipDialog.getWindow().setAttributes(lp);
    }

    /**
     * Safe to call when nothing is showing. It always drops the reference so the next show builds
     * a fresh dialog.
     */
    public void dismiss() {
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
    }

    public PrivateDialog setOnTipItemClickListener(OnTipItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnTipItemClickListener {
        void userClick();

        void termsClick();

        void sureClick();

        void cancelClick();
    }

    public PrivateDialog title(String title) {
        this.title = title;
        return this;
    }

    public PrivateDialog message(String message) {
        this.message = message;
        return this;
    }

    public PrivateDialog sure(String sure) {
        this.sure = sure;
        return this;
    }

    public PrivateDialog cancel(String cancel) {
        this.cancel = cancel;
        return this;
    }

    public void create(Context context) {
        showConnectDialog(context);
    }

    /**
     * 条款点击事件
     */
    class CliSpan extends ClickableSpan {
        /**
         * Each span keeps its own context for the colour lookup and a number choosing which
         * listener method it calls.
         */
        Context mContext;
        Integer mNum;

        public CliSpan(Context mContext, Integer num) {
            this.mContext = mContext;
            this.mNum = num;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                if (mNum == 1) {
                    listener.userClick();
                } else {
                    listener.termsClick();
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Link text is red and not underlined.
            ds.setColor(ContextCompat.getColor(mContext, R.color.color_ecg_red));
            ds.setUnderlineText(false);
        }
    }
}
