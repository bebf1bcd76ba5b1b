package com.selbetor.ecgvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selbetor.ecgvideo.view.LoadingDialog;

/**
 * Base of the app's screens: a loading dialog, the notice / finish / go-to dialogs and the
 * keyboard helper; every screen is kept on {@link AppManager}'s stack while it lives.
 */
public class BaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();
    protected LoadingDialog loaDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        loaDialog = new LoadingDialog(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initUI();
    }

    @Override
    protected void onDestroy() {
        if (loaDialog.isShowing()) {
            loaDialog.dismiss();
        }
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /** Whether the screen sets its content through a data binding. */
    protected boolean useDataBinding() {
        return false;
    }

    /** Called once the content view is set. */
    protected void initUI() {
    }

    protected void initActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    protected void hideKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** A notice with an OK button. */
    protected void noticeDialog(String msg) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle("友情提示").setMessage(msg)
                .setPositiveButton("确定", (dialog, which) -> dialog.dismiss()).show();
    }

    /** A notice whose OK closes the screen. */
    protected void finishDialog(String msg) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle("友情提示").setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }).show();
    }

    /** A question whose OK opens {@code target}, closing this screen when {@code finish} is true. */
    protected void skipClassDialog(String msg, Context context, Class<?> target, boolean finish) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle("友情提示").setMessage(msg)
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    startActivity(new Intent(context, target));
                    if (finish) {
                        finish();
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).show();
    }
}
