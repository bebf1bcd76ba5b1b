/*
 * Settings screen for the logged-in user. It toggles video playback and pace, opens the password,
 * message and about screens, picks the ECG recording mode, and logs out. initData reads the stored
 * values from PreferUtils, and onClick writes every change back at once, so nothing remains to
 * save on leaving. Video playback is stored per ID card number, while pace and the mode are stored
 * without one. The mode is chosen from a single AlertDialog created in initData, which
 * showECGTestyleDailog fills with a fresh layout each time it opens; its option views report back
 * through the same onClick.
 */
package com.selbetor.ecgvideo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.HHDoctor;
import com.hyphenate.chat.EMClient;
import com.selbetor.ecgvideo.AppManager;
import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;

public class SetActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout modifyPsdLayout, msgSetLayout, aboutWwkLayout,
            playVideoLayout, paceLyt, testyleLayout;
    private Button exitBtn;
    /**
     * Cached in initData. Per-user keys written later, including those cleared on logout, use this
     * copy rather than reading PreferUtils again.
     */
    private String idCardNo;
    private ImageView playVideoIMG_open, playVideoIMG_close, paceClose, paceOpen;
    /**
     * These mirror the stored switch values so onClick can flip them without reading preferences.
     */
    private boolean playVideoState, paceSwitch;
    private TextView playVideoTV, paceTV, testyleTime;

    /**
     * 设置心电测量模式
     */
    private TextView ecgStyle10s, ecgStyle1min, ecgStyle5min, ecgStyle30min, ecgStyle24hour,
            cancelStyle;
    /**
     * Created once in initData and reused for every mode prompt. The option views above stay null
     * until showECGTestyleDailog first runs, and until then the onClick comparisons against them
     * are simply false.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request must come before setContentView, because Android rejects feature
        // requests once content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set);
        // initView must run first, since initData writes into the views it binds.
        initView();
        initData();
    }

    private void initView() {
        modifyPsdLayout = (RelativeLayout) findViewById(R.id.set_modify_psd);
        msgSetLayout = (RelativeLayout) findViewById(R.id.set_newmsg);
        aboutWwkLayout = (RelativeLayout) findViewById(R.id.set_aboutwwk);
        playVideoLayout = (RelativeLayout) findViewById(R.id.set_videoplay);
        testyleLayout = (RelativeLayout) findViewById(R.id.set_testyle);
        paceLyt = (RelativeLayout) findViewById(R.id.set_pacelyt);
        testyleTime = (TextView) findViewById(R.id.set_testyle_time);
        exitBtn = (Button) findViewById(R.id.set_exit);
        playVideoIMG_close = (ImageView) findViewById(R.id.set_play_video_close);
        playVideoIMG_open = (ImageView) findViewById(R.id.set_play_video_open);
        playVideoTV = (TextView) findViewById(R.id.set_play_videotv);
        paceClose = (ImageView) findViewById(R.id.set_pace_close);
        paceOpen = (ImageView) findViewById(R.id.set_pace_open);
        paceTV = (TextView) findViewById(R.id.set_pacetv);
        playVideoLayout.setOnClickListener(this);
        paceLyt.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
        modifyPsdLayout.setOnClickListener(this);
        msgSetLayout.setOnClickListener(this);
        aboutWwkLayout.setOnClickListener(this);
        testyleLayout.setOnClickListener(this);

    }

    private void initData() {
        idCardNo = PreferUtils.getIntance().getIdCardNo();
        playVideoState = PreferUtils.getIntance().isPlayVideo(idCardNo);
        paceSwitch = PreferUtils.getIntance().getPace();
        if (playVideoState) {
            playVideoIMG_open.setVisibility(View.VISIBLE);
            playVideoIMG_close.setVisibility(View.GONE);
            playVideoTV.setText("播放");
        } else {
            playVideoIMG_open.setVisibility(View.GONE);
            playVideoIMG_close.setVisibility(View.VISIBLE);
            playVideoTV.setText("关闭");
        }
        if (paceSwitch) {
            paceOpen.setVisibility(View.VISIBLE);
            paceClose.setVisibility(View.GONE);
            paceTV.setText("开");
        } else {
            paceOpen.setVisibility(View.GONE);
            paceClose.setVisibility(View.VISIBLE);
            paceTV.setText("关");
        }
        // Built with the app theme but left without content here; showECGTestyleDailog supplies
        // the layout when the dialog is shown.
        dialog = new AlertDialog.Builder(this, R.style.AppTheme).create();
        /**
         * 文件保存模式：0=10秒钟，1=1分钟，2=5分钟，3=30分钟，4=24小时
         */
        if (PreferUtils.getIntance().getSaveFileStyle() == 0) {
            // This and the following checks each read the stored mode again. A value outside 0 to
            // 4 matches none of them and leaves the label as the layout set it.
            testyleTime.setText("10秒钟");
        }
        if (PreferUtils.getIntance().getSaveFileStyle() == 1) {
            testyleTime.setText("1分钟");
        }
        if (PreferUtils.getIntance().getSaveFileStyle() == 2) {
            testyleTime.setText("5分钟");
        }
        if (PreferUtils.getIntance().getSaveFileStyle() == 3) {
            testyleTime.setText("30分钟");
        }
        if (PreferUtils.getIntance().getSaveFileStyle() == 4) {
            testyleTime.setText("24小时");
        }
    }

    @Override
    public void onClick(View view) {
        // The checks are independent ifs rather than else-if, but a clicked view matches at most
        // one field, so at most one branch acts.
        if (view == modifyPsdLayout) {
            Intent intent = new Intent(SetActivity.this, ModifyPsdActivity.class);
            startActivity(intent);
        }

        if (view == msgSetLayout) {
            Intent intent = new Intent(SetActivity.this, EMSetActivity.class);
            startActivity(intent);
        }

        if (view == aboutWwkLayout) {
            Intent intent = new Intent(SetActivity.this, AboutActivity.class);
            startActivity(intent);
        }

        if (exitBtn == view) {
            // 调用环信的登出方法
            EMClient.getInstance().logout(true);
            ECGVideoApplication.getInstance().closeDB();
            // The HHDoctor session is ended only when one is active.
            if (HHDoctor.isLoggedIn(this)) {
                HHDoctor.logOut(this);
            }

            /**
             * 清除密码及用户相关的登录信息
             */
            PreferUtils.getIntance().setPassword("");
            // Per-user entries are cleared under the idCardNo cached at startup. The mode then
            // returns to 0, the 10-second setting, and the stored ID card number is blanked last.
            PreferUtils.getIntance().setHHUserToken(idCardNo, "");
            PreferUtils.getIntance().setHHUUid(idCardNo, "");
            PreferUtils.getIntance().setECGDeviceBTMAC(idCardNo, "");
            PreferUtils.getIntance().setSaveFileStyle(0);
            PreferUtils.getIntance().setSerialNo(idCardNo,"");
            PreferUtils.getIntance().setIdCardNo("");

            AppManager.getAppManager().finishAllActivity();

            Intent intent = new Intent(SetActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        if (view == playVideoLayout) {
            // Each toggle flips the cached flag, writes it back, and swaps which of the open and
            // closed images is visible. Video playback is keyed by idCardNo; pace is not.
            if (playVideoState) {
                playVideoState = !playVideoState;
                PreferUtils.getIntance().setPlayVideo(idCardNo, playVideoState);
                playVideoIMG_open.setVisibility(View.GONE);
                playVideoIMG_close.setVisibility(View.VISIBLE);
                playVideoTV.setText("关闭");
            } else {
                playVideoIMG_open.setVisibility(View.VISIBLE);
                playVideoIMG_close.setVisibility(View.GONE);
                playVideoState = !playVideoState;
                PreferUtils.getIntance().setPlayVideo(idCardNo, playVideoState);
                playVideoTV.setText("播放");
            }
        }
        if (view == paceLyt) {
            if (paceSwitch) {
                paceSwitch = !paceSwitch;
                PreferUtils.getIntance().setPace(paceSwitch);
                paceClose.setVisibility(View.VISIBLE);
                paceOpen.setVisibility(View.GONE);
                paceTV.setText("关");
            } else {
                paceSwitch = !paceSwitch;
                PreferUtils.getIntance().setPace(paceSwitch);
                paceClose.setVisibility(View.GONE);
                paceOpen.setVisibility(View.VISIBLE);
                paceTV.setText("开");
            }
        }

        // Opens the mode picker; the choices it offers are handled by the branches below.
        if (view == testyleLayout) {
            showECGTestyleDailog();
        }

        /**
         * 下列分支处理心电测量模式的选择
         */
        if (view == ecgStyle10s) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Every mode writes its code 0 to 4 through setSaveFileStyle and resets the display
            // style to 0; only the 10-second choice shows no toast.
            testyleTime.setText("10秒钟");
            PreferUtils.getIntance().setSaveFileStyle(0);
            PreferUtils.getIntance().setDisplayStyle(0);
        }

        if (view == ecgStyle1min) {
            if (dialog != null) {
                dialog.dismiss();
            }
            testyleTime.setText("1分钟");
            PreferUtils.getIntance().setSaveFileStyle(1);
            PreferUtils.getIntance().setDisplayStyle(0);
            ToastUtil.showShort(SetActivity.this, "您已选择 1 分钟心电测量模式");
        }

        if (view == ecgStyle5min) {
            if (dialog != null) {
                dialog.dismiss();
            }
            testyleTime.setText("5分钟");
            PreferUtils.getIntance().setSaveFileStyle(2);
            PreferUtils.getIntance().setDisplayStyle(0);
            ToastUtil.showShort(SetActivity.this, "您已选择 5 分钟心电测量模式");
        }

        if (view == ecgStyle30min) {
            if (dialog != null) {
                dialog.dismiss();
            }
            testyleTime.setText("30分钟");
            PreferUtils.getIntance().setSaveFileStyle(3);
            PreferUtils.getIntance().setDisplayStyle(0);
            ToastUtil.showShort(SetActivity.this, "您已选择 30 分钟心电测量模式");
        }

        if (view == ecgStyle24hour) {
            if (dialog != null) {
                dialog.dismiss();
            }
            testyleTime.setText("24小时");
            PreferUtils.getIntance().setDisplayStyle(0);
            PreferUtils.getIntance().setSaveFileStyle(4);
            ToastUtil.showShort(SetActivity.this, "您已选择 24 小时心电测量模式");
        }

        // Cancel keeps the earlier mode.
        if (view == cancelStyle) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Rebuilds the mode picker on the shared dialog each time, so the option fields always point
     * at the views currently on screen.
     */
    private void showECGTestyleDailog() {
        View view = View.inflate(this, R.layout.dialog_ecgtestyle, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        // show() comes before setContentView because AlertDialog installs its own content when
        // first shown; setting the layout afterwards replaces it.
        dialog.show();
        window.setContentView(view);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Assigning flags replaces the window's whole flag set with dimming alone, and dimAmount
        // 0.5 darkens the screen behind by half.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        ecgStyle10s = (TextView) view.findViewById(R.id.test_ecg_style_10s);
        ecgStyle1min = (TextView) view.findViewById(R.id.test_ecg_style_1min);
        ecgStyle5min = (TextView) view.findViewById(R.id.test_ecg_style_5min);
        ecgStyle30min = (TextView) view.findViewById(R.id.test_ecg_style_30min);
        ecgStyle24hour = (TextView) view.findViewById(R.id.test_ecg_style_24hour);
        cancelStyle = (TextView) view.findViewById(R.id.test_ecg_style_cancel);
        // All six options share this activity's onClick, which compares the clicked view against
        // these fields.
        ecgStyle10s.setOnClickListener(this);
        ecgStyle1min.setOnClickListener(this);
        ecgStyle5min.setOnClickListener(this);
        ecgStyle30min.setOnClickListener(this);
        ecgStyle24hour.setOnClickListener(this);
        cancelStyle.setOnClickListener(this);
    }

    /**
     * Leaves without further saving, since each setting was already written when it changed.
     */
    public void onBack(View view) {
        finish();
    }
}
