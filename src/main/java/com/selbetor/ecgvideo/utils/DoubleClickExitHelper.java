/*
 * Handles press-back-twice-to-exit for one activity. The first back press sets a flag, shows a
 * hint toast and schedules a reset 2000 ms later on the main looper. A second press before the
 * reset cancels the pending reset and exits the app through AppManager.
 */
package com.selbetor.ecgvideo.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.selbetor.ecgvideo.AppManager;
import com.selbetor.ecgvideo.R;

public class DoubleClickExitHelper {
    private final Activity mActivity;
    private boolean isOnKeyBacking;
    private Handler mHandler;

    public DoubleClickExitHelper(Activity activity) {
        mActivity = activity;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Every back press is consumed by returning true, so the activity does not also handle it;
     * other keys return false and stay with the caller.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isOnKeyBacking) {
                mHandler.removeCallbacks(onBackTimeRunnable);
                try {
                    String wRPatientId = PreferUtils.getIntance().getIdCardNo();
                    String dailyToken = PreferUtils.getIntance().getHHUserToken(wRPatientId);
                    TextUtils.isEmpty(dailyToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppManager.getAppManager().AppExit(mActivity);
            } else {
                isOnKeyBacking = true;
                ToastUtil.showShort(mActivity, R.string.back_exit_tips);
                mHandler.postDelayed(onBackTimeRunnable, 2000);
            }
            return true;
        }
        return false;
    }


    /**
     * Clears the flag once the 2000 ms window ends, so a later press starts the sequence again.
     */
    private Runnable onBackTimeRunnable = new Runnable() {
        @Override
        public void run() {
            isOnKeyBacking = false;
        }
    };

}
