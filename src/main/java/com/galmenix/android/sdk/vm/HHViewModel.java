/*
 * Base view-model that keeps a Context for showing centered short toasts for error and success
 * messages and a cancelable progress dialog. The dialog is built lazily on the first showProgress
 * call and shown only if it is not already visible. dismissProgrss drops it, so the next
 * showProgress builds a new one. Exceptions from building, showing or dismissing the dialog are
 * logged, not thrown. mNext holds a public callback hook.
 */
package com.galmenix.android.sdk.vm;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.galmenix.android.sdk.uikit.widget.dialog.HHTipDialog;
import com.orhanobut.logger.Logger;

import java.io.Serializable;

public class HHViewModel implements Parcelable, Serializable {
    private HHTipDialog mHud;
    protected Context mContext;
    public OnNext mNext;

    public HHViewModel(Context context) {
        mContext = context;
    }

    protected HHViewModel(Parcel in) {

    }

    public static final Creator<HHViewModel> CREATOR = new Creator<HHViewModel>() {
        @Override
        public HHViewModel createFromParcel(Parcel source) {
            return new HHViewModel(source);
        }

        @Override
        public HHViewModel[] newArray(int size) {
            return new HHViewModel[size];
        }
    };

    protected void errorTips(String content) {
        // A null or empty message shows nothing; the resource-id overload and successTips have no
        // such guard.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Toast toast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void errorTips(int resid) {
        Toast toast = Toast.makeText(mContext, resid, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void successTips(String content) {
        Toast toast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void showProgress() {
        try {
            if (mHud == null) {
                createHud();
            }
            // Stops a second show call on a dialog that is already on screen.
            if (mHud.isShowing()) {
                return;
            }
            mHud.show();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    private void createHud() {
        // icon type 1: progress spinner
        mHud = new HHTipDialog.Builder(mContext).setIconType(1).create();
        mHud.setCancelable(true);
    }

    protected void dismissProgrss() {
        try {
            if (mHud != null) {
                mHud.dismiss();
                // Clearing the reference makes the next showProgress build a fresh dialog rather
                // than reuse the dismissed one.
                mHud = null;
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public interface OnNext {
        void next();
    }
}
