/*
 * Keeps at most one spinner dialog per instance and shows short, centred toasts for messages.
 */
package com.galmenix.android.sdk.uikit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.galmenix.android.sdk.uikit.widget.dialog.HHTipDialog;

/**
 * Centred toasts and the progress spinner of one screen.
 */
public class HHTips {

    private HHTipDialog mProgress;

    public void showProgress(Context context) {
        if (mProgress == null) {
            // Built with the spinner icon on the first call, then reused while it lives.
            mProgress = new HHTipDialog.Builder(context).setIconType(1).create();
        }
        // Repeated calls while it shows do nothing.
        if (!mProgress.isShowing()) mProgress.show();
    }

    public void hideProgress(Context context) {
        if (mProgress != null) {
            mProgress.dismiss();
            // Dropping the dialog means the next showProgress builds a new one with the context it
            // is then given.
            mProgress = null;
        }
    }

    public void errorTips(Context context, String msg) {
        toast(context, msg);
    }

    public void errorTips(Context context, int resId) {
        toast(context, context.getString(resId));
    }

    public void successTips(Context context, String msg) {
        toast(context, msg);
    }

    private static void toast(Context context, String msg) {
        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(msg)) return;
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
