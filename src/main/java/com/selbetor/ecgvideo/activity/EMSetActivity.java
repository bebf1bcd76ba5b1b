/*
 * Settings screen for message notification, sound and vibration, each stored as a boolean through
 * PreferUtils. initData draws the current values, and onClick flips the tapped setting and updates
 * its icons. Each setting has an open and a close icon, and exactly one of the two is visible at a
 * time. When notifications are off, the sound and vibrate rows are made invisible, keeping their
 * space, while their own stored values stay unchanged.
 */
package com.selbetor.ecgvideo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.PreferUtils;

public class EMSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The rows are the click targets; the image pairs only show state.
     */
    private RelativeLayout noticeLayout,soundLayout,vibrateLayout;
    private ImageView noticeClose,noticeOpen,soundClose,soundOpen,vibrateClose,vibrateOpen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emset);
        initView();
        initData();
    }

    private void initView() {
        noticeLayout = (RelativeLayout) findViewById(R.id.emset_notice);
        noticeClose = (ImageView) findViewById(R.id.emset_notice_close);
        noticeOpen = (ImageView) findViewById(R.id.emset_notice_open);

        soundLayout = (RelativeLayout) findViewById(R.id.emset_sound);
        soundClose = (ImageView) findViewById(R.id.emset_sound_close);
        soundOpen = (ImageView) findViewById(R.id.emset_sound_open);

        vibrateLayout = (RelativeLayout) findViewById(R.id.emset_vibrate);
        vibrateClose = (ImageView) findViewById(R.id.emset_vibrate_close);
        vibrateOpen = (ImageView) findViewById(R.id.emset_vibrate_open);

        noticeLayout.setOnClickListener(this);
        soundLayout.setOnClickListener(this);
        vibrateLayout.setOnClickListener(this);
    }

    private void initData() {
        // The notification flag also decides whether the sound and vibrate rows are shown.
        if (PreferUtils.getIntance().getSettingMsgNotification()){
            noticeOpen.setVisibility(View.VISIBLE);
            noticeClose.setVisibility(View.GONE);
            soundLayout.setVisibility(View.VISIBLE);
            vibrateLayout.setVisibility(View.VISIBLE);
        }else {
            noticeOpen.setVisibility(View.GONE);
            noticeClose.setVisibility(View.VISIBLE);
            soundLayout.setVisibility(View.INVISIBLE);
            vibrateLayout.setVisibility(View.INVISIBLE);
        }
        if (PreferUtils.getIntance().getSettingMsgSound()){
            soundOpen.setVisibility(View.VISIBLE);
            soundClose.setVisibility(View.GONE);
        }else {
            soundOpen.setVisibility(View.GONE);
            soundClose.setVisibility(View.VISIBLE);
        }
        if (PreferUtils.getIntance().getSettingMsgVibrate()){
            vibrateOpen.setVisibility(View.VISIBLE);
            vibrateClose.setVisibility(View.GONE);
        }else {
            vibrateOpen.setVisibility(View.GONE);
            vibrateClose.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch reads the stored value, writes its negation, then sets the icons to match,
        // using the same visibility as initData for that value. Example: with notifications on, a
        // tap stores false, shows the close icon and hides the sound and vibrate rows.
        if (view==noticeLayout){
            if (PreferUtils.getIntance().getSettingMsgNotification()){
                PreferUtils.getIntance().setSettingMsgNotification(false);
                noticeOpen.setVisibility(View.GONE);
                noticeClose.setVisibility(View.VISIBLE);
                soundLayout.setVisibility(View.INVISIBLE);
                vibrateLayout.setVisibility(View.INVISIBLE);
            }else {
                PreferUtils.getIntance().setSettingMsgNotification(true);
                noticeOpen.setVisibility(View.VISIBLE);
                noticeClose.setVisibility(View.GONE);
                soundLayout.setVisibility(View.VISIBLE);
                vibrateLayout.setVisibility(View.VISIBLE);
            }
        }
        // These are separate ifs rather than else-if, but a view matches at most one row, so only
        // one branch runs per tap.
        if (view==soundLayout){
            if (PreferUtils.getIntance().getSettingMsgSound()){
                PreferUtils.getIntance().setSettingMsgSound(false);
                soundOpen.setVisibility(View.GONE);
                soundClose.setVisibility(View.VISIBLE);
            }else {
                PreferUtils.getIntance().setSettingMsgSound(true);
                soundOpen.setVisibility(View.VISIBLE);
                soundClose.setVisibility(View.GONE);
            }
        }
        if (view==vibrateLayout){
            if (PreferUtils.getIntance().getSettingMsgVibrate()){
                PreferUtils.getIntance().setSettingMsgVibrate(false);
                vibrateOpen.setVisibility(View.GONE);
                vibrateClose.setVisibility(View.VISIBLE);
            }else {
                PreferUtils.getIntance().setSettingMsgVibrate(true);
                vibrateOpen.setVisibility(View.VISIBLE);
                vibrateClose.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Public with a single View parameter, the form a layout onClick handler needs.
     */
    public void onBack(View view) {
        finish();
    }
}
