/*
 * Real-name verification screen that reads an optional user, url, RxData, auto-buy flag and scene
 * from intent extras. It shows the user's current info in a RealNameContainerView and submits the
 * entered data after one or two confirmation dialogs. After a successful submit, doRealResult
 * picks the next step: open the url, place a call, offer a purchase, or show an age alert. The
 * three static starters decide which extras are present and so which of these branches runs.
 */
package com.galmenix.android.sdk.module.drug.rx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.call.HHCall;
import com.galmenix.android.sdk.module.call.widget.DialogCommon;
import com.galmenix.android.sdk.module.drug.Buy;
import com.galmenix.android.sdk.module.realname.RealNameHelper;
import com.galmenix.android.sdk.module.realname.widget.RealNameContainerView;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.widget.HHTips;

import java.io.Serializable;

public class RealUserAct extends HHActivity {

    private RealNameContainerView mRealNameView;
    private static final String KEY_USER = "user";
    private static final String KEY_URL = "url";
    private static final String KEY_DATA = "data";
    private static final String KEY_AUTO_BUY = "autoBuy";
    private static final String KEY_SCENE = "real_name_scene";
    private Button mTopSubmitBtn;

    private HHUserPro mUser;
    private String mUrl;
    private RxData mRxData;
    private final HHTips mTips = new HHTips();
    /**
     * Filled from the form when the request is sent, and read again by doRealResult for the age
     * check.
     */
    private RealName realNameData;
    private boolean isAutoBuy;
    private String scene;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_hh_real_name_layout;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        mRealNameView = findViewById(R.id.hh_real_name);
        mTopSubmitBtn = findViewById(R.id.submit_btn);
        mTopSubmitBtn.setOnClickListener(view -> doSubmitAndNext());
        initData();
    }

    protected void initData() {
        // Each extra is optional; a missing or wrongly typed value leaves its field null, or
        // leaves isAutoBuy false.
        Serializable serializable = getIntent().getSerializableExtra(KEY_USER);
        if (serializable instanceof HHUserPro) {
            mUser = (HHUserPro) serializable;
        }
        mUrl = getIntent().getStringExtra(KEY_URL);
        serializable = getIntent().getSerializableExtra(KEY_DATA);
        if (serializable instanceof RxData) {
            mRxData = (RxData) serializable;
        }
        isAutoBuy = getIntent().getBooleanExtra(KEY_AUTO_BUY, false);
        scene = getIntent().getStringExtra(KEY_SCENE);

        if (mUser != null) {
            mRealNameView.bindInfo(RealNameHelper.parseHHSdkUser(mUser));
        }
        initRxTip();
    }

    private void initRxTip() {
        // The yellow tip appears only when RxData is present and auto-buy is off, as in
        // forRealUser called with autoBuy false.
        if (mRxData == null || isAutoBuy) return;
        mRealNameView.showYellowTip(getResources().getString(R.string.hh_real_name_less_7_tip));
    }

    @Override
    protected void onDestroy() {
        if (mRealNameView != null) {
            mRealNameView.release();
        }
        super.onDestroy();
    }

    private void doSubmitAndNext() {
        doSubmitClick(false);
    }

    private void doSubmitClick(final boolean isCall) {
        // Nothing happens unless the form view exists and reports that it can submit.
        if (!canSubmit()) return;
        // If the entered data does not match the user passed in, a mismatch dialog comes first.
        // Only that listener's cancel callback goes on to the confirmation dialog; its submit
        // callback does nothing.
        if (!RealNameHelper.userInfoMatch(RealNameHelper.parseHHSdkUser(mUser), mRealNameView.getRealName())) {
            DialogCommon.alertWith2Button(this, R.string.hh_real_name_info_match_no,
                    R.string.hh_real_name_info_match_no_cancel,
                    R.string.hh_real_name_info_match_no_submit, new DialogCommon.AlertListener() {
                        @Override
                        public void cancel() {
                            realNameDialogHint(isCall);
                        }

                        @Override
                        public void submit() {
                        }
                    });
            return;
        }
        realNameDialogHint(isCall);
    }

    private void realNameDialogHint(final boolean isCall) {
        // Confirmation dialog: its submit callback sends the request, and its cancel callback does
        // nothing.
        DialogCommon.alertWith2Button(this, R.string.hh_real_name_no_change,
                R.string.hh_real_name_alert_tip_submit,
                R.string.hh_real_name_alert_tip_cancel, new DialogCommon.AlertListener() {
                    @Override
                    public void submit() {
                        requestRealName(isCall);
                    }

                    @Override
                    public void cancel() {

                    }
                });
    }

    private void requestRealName(final boolean isCall) {
        // The form's data is kept in realNameData and gets the user token, message id and scene
        // added, each only when its source exists.
        realNameData = mRealNameView.getRealName();
        if (mUser != null) {
            realNameData.memberUserToken = mUser.userToken;
        }
        if (mRxData != null) {
            realNameData.informationId = mRxData.mMessageId;
        }
        if (scene != null) {
            realNameData.scene = scene;
        }
        mTips.showProgress(this);
        mRealNameView.sendUI();
        HHNetFetch.request(this, new RealName.RealNameSubmitConfig(realNameData),
                data -> {
                    mTips.hideProgress(this);
                    doRealResult(isCall);
                },
                e -> {
                    mTips.hideProgress(this);
                    if (mRealNameView != null) {
                        mRealNameView.showRedTip(
                                HHNetErrorHelper.getMessage(this, e));
                    }
                });
    }

    private void doRealResult(boolean isCall) {
        mTips.hideProgress(this);
        mTips.successTips(this, getString(R.string.hh_submit_real_name_data_success));
        // The checks run in order: a url wins over a call, and a call wins over the RxData paths.
        // For example, forRealService with a url opens the browser and closes this screen whatever
        // isCall is.
        if (!TextUtils.isEmpty(mUrl)) {
            SDKRoute.browser(this, "", mUrl, false);
            finish();
        } else if (isCall) {
            // mUser is dereferenced here, so the call path needs a user.
            HHCall.create(this).call(mUser.userToken);
            finish();
        } else {
            if (mRxData != null && isAutoBuy) {
                // With auto-buy, the screen closes from the buy tip's callback rather than
                // directly.
                Buy.showTipToBuy(this, mRxData, view -> finish());
            } else {
                // Without a buy, the screen closes at once when IdCardUtils.isRxAge accepts the id
                // card. Otherwise a one-button alert is shown, and the screen closes from its
                // callback.
                if (realNameData == null || IdCardUtils.isRxAge(realNameData.idCard)) {
                    finish();
                } else {
                    DialogCommon.alertWith1Button(this,
                            R.string.hh_real_name_less_7_alert_msg,
                            () -> finish());
                }
            }
        }
    }

    private boolean canSubmit() {
        return mRealNameView != null && mRealNameView.canSubmit();
    }

    public static void forHomeRealName(Context context, HHUserPro user) {
        Intent intent = new Intent(context, RealUserAct.class);
        if (user != null) {
            intent.putExtra(KEY_USER, user);
        }
        // Only the user and the HOME scene are set here, so after submit the screen either
        // finishes or shows the age alert.
        intent.putExtra(KEY_SCENE, RealName.SCENE.HOME.value);
        context.startActivity(intent);
    }

    public static void forRealUser(Context context, HHUserPro user, RxData data, boolean autoBuy) {
        Intent intent = new Intent(context, RealUserAct.class);
        if (user != null) {
            intent.putExtra(KEY_USER, user);
        }
        if (data != null) {
            intent.putExtra(KEY_DATA, data);
        }
        // The scene follows the flag: OTC when autoBuy is true, RX otherwise. The same flag also
        // decides the yellow tip and the buy step.
        intent.putExtra(KEY_SCENE, autoBuy ? RealName.SCENE.OTC.value : RealName.SCENE.RX.value);
        intent.putExtra(KEY_AUTO_BUY, autoBuy);
        context.startActivity(intent);
    }

    public static void forRealService(Context context,
                                      HHUserPro user, String url,
                                      String scene) {
        Intent intent = new Intent(context, RealUserAct.class);
        if (user != null) {
            intent.putExtra(KEY_USER, user);
        }
        if (url != null) {
            intent.putExtra(KEY_URL, url);
        }
        // The scene is passed through as given, and a non-empty url makes doRealResult open it in
        // the browser after submit.
        intent.putExtra(KEY_SCENE, scene);
        context.startActivity(intent);
    }

}
