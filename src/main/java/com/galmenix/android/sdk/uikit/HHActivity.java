/*
 * Sets the screen orientation from the SDK config, then the content view, then hands over to the
 * subclass's setup. getContentLayoutId falls back to bindContentlayout and doOnCreate runs
 * initView then initData, so either style of subclass runs through the same onCreate. The tips
 * helper behind errorTips and the progress calls lasts as long as the screen.
 */
package com.galmenix.android.sdk.uikit;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.uikit.widget.HHTips;

/**
 * Base of the SDK's screens. It carries both ways its subclasses are written: a layout from
 * {@link #getContentLayoutId()} then {@link #doOnCreate}, or a layout from
 * {@link #bindContentlayout()} then {@link #initView()} and {@link #initData()}.
 */
public class HHActivity extends AppCompatActivity {

    private final HHTips mTips = new HHTips();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(HHConfig.ORIENTATION);
        int layout = getContentLayoutId();
        // A layout id of 0, the default of both hooks, sets no content view here.
        if (layout != 0) setContentView(layout);
        doOnCreate(savedInstanceState);
    }

    protected int getContentLayoutId() {
        return bindContentlayout();
    }

    /**
     * A subclass that overrides this skips initView and initData unless it calls super.
     */
    protected void doOnCreate(Bundle savedInstanceState) {
        initView();
        initData();
    }

    protected int bindContentlayout() {
        return 0;
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initActionBar(Toolbar toolbar) {
        // A null toolbar is ignored, so screens without one can still call this.
        if (toolbar == null) return;
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled by initActionBar arrives as android.R.id.home and closes the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void errorTips(String content) {
        mTips.errorTips(this, content);
    }

    protected void errorTips(int resId) {
        mTips.errorTips(this, resId);
    }

    protected void showProgress() {
        mTips.showProgress(this);
    }

    protected void dismissProgrss() {
        mTips.hideProgress(this);
    }
}
