/*
 * Backs the drug order card. It holds the drug lines, order state and button text, and turns taps
 * into purchase or real-name flows. A content tap is routed by an action code and by the drug
 * source: Ele orders go to a count screen, a direct purchase or the Ele order list, while other
 * sources go to CommonCp. doRealName checks the patient by UUID and, when unverified, starts
 * registration with an RxData built from mJson. The public fields are filled from outside and read
 * only when a flow runs.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.android.volley.VolleyError;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.card.CardParser;
import com.galmenix.android.sdk.module.card.widget.CardDrugView;
import com.galmenix.android.sdk.module.drug.Source;
import com.galmenix.android.sdk.module.drug.UpdateCountAct;
import com.galmenix.android.sdk.module.drug.ele.Ele;
import com.galmenix.android.sdk.module.drug.ele.EleData;
import com.galmenix.android.sdk.module.drug.otherCp.CommonCp;
import com.galmenix.android.sdk.module.drug.rx.RealUserAct;
import com.galmenix.android.sdk.module.drug.rx.RxBuy;
import com.galmenix.android.sdk.module.drug.rx.RxData;
import com.galmenix.android.sdk.uikit.widget.HHTips;
import com.galmenix.android.sdk.uikit.widget.dialog.HHAuthDialog;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.List;

public class DrugCard extends ICardViewModel<CardDrugView> {
    public String mName;
    public List<DrugInfo> mDrugList;
    /**
     * Whether the order is already bought. It drives the button background and text colour and is
     * switched on by setBuy.
     */
    boolean isBuy;
    public String mOrderId;
    private Context mContext;
    public long messageId;
    public String tips;
    public boolean isO20;
    public String mCardBtnTitle;
    public View.OnClickListener mSystemClick;
    public boolean showBottomTips = false;
    public SpannableString systemTips;

    public View.OnClickListener mContentClick;
    public long mPatientUUID;
    private final HHTips mTips = new HHTips();
    public boolean isFail;
    public boolean isRx;
    public CardParser.DrugJson mJson;

    public static class DrugInfo implements Serializable {
        private String mName;
        private String mCount;
        private String mDes;
        private boolean mRx;

        public DrugInfo(String name, String count, String des, boolean rx) {
            mName = name;
            mCount = count;
            mDes = des;
            mRx = rx;
        }

        /**
         * Each getter replaces a null or empty value with "" and stores it, so these getters never
         * return null.
         */
        public String getName() {
            if (TextUtils.isEmpty(mName)) {
                mName = "";
            }
            return mName;
        }

        public String getCount() {
            if (TextUtils.isEmpty(mCount)) {
                mCount = "";
            }
            return mCount;
        }

        public String getDes() {
            if (TextUtils.isEmpty(mDes)) {
                mDes = "";
            }
            return mDes;
        }

        public boolean isRx() {
            return mRx;
        }
    }

    public DrugCard(Context context, String name, List<DrugInfo> list, boolean isBuy, String orderId) {
        mName = name;
        mDrugList = list;
        this.isBuy = isBuy;
        mOrderId = orderId;
        mContext = context;
    }

    /**
     * True only when the card has not failed and has an order id. For example, isFail false with
     * an empty id still gives false.
     */
    public boolean canBuy() {
        return !isFail && !TextUtils.isEmpty(mOrderId);
    }

    /**
     * HHConfig.isTest() picks the test host or the production host for the same page.
     */
    public void sample() {
        String url = HHConfig.isTest() ?
                "https://test.vendor.example/familyapph5/visit-information/home.html" :
                "https://sec.vendor.example/familyapph5/visit-information/home.html";
        SDKRoute.browser(mContext, url);
    }

    /**
     * Compares the user's uuid, as a string, with the cached one. A null user or any exception
     * gives false.
     */
    private boolean isSelf(HHUserPro data) {
        try {
            if (data == null) return false;
            return TextUtils.equals(String.valueOf(data.uuid), Caches.getUUID(mContext));
        } catch (Exception e) {
            Logger.e("isSelf error:" + e.getMessage());
        }
        return false;
    }

    public void doRealName() {
        mTips.showProgress(mContext);
        HHNetFetch.request(mContext, new RxBuy.CheckUserConfig(mPatientUUID), (HHUserPro data) -> {
            mTips.hideProgress(mContext);
            // A null reply counts as unverified, so null data is passed on to the registration
            // screen along with the !isRx flag.
            if (data == null || !data.auth) {
                RxData rxData = createRxData(mJson);
                RealUserAct.forRealUser(mContext, data, rxData, !isRx);
            } else {
                // A verified patient only gets a tip and no further flow.
                mTips.errorTips(mContext, R.string.hh_drug_card_has_real_name_tips);
            }
        }, (VolleyError e) -> {
            mTips.hideProgress(mContext);
            mTips.errorTips(mContext, HHNetErrorHelper.getMessage(mContext, e));
        });
    }

    public int getBtnBg() {
        // Bought takes precedence over O20: a bought order gives the white background, otherwise
        // O20 gives blue, otherwise orange.
        return isBuy ? R.drawable.hh_sdk_btn_white_bg : (isO20 ? R.drawable.hh_sdk_btn_blue_bg : R.drawable.hh_sdk_btn_org_bg);
    }

    public int getBntTextColor() {
        return isBuy ? R.color.hp_sdk_blue : android.R.color.white;
    }

    /**
     * Marks the order bought and sets a fixed button title. Later createRxData calls copy this
     * title.
     */
    public void setBuy() {
        isBuy = true;
        mCardBtnTitle = "查看订单";
    }

    public void initContentClick(Context context, CardParser.DrugJson json, int action) {
        mContentClick = (View v) -> {
            // Action -1 makes the tap do nothing. Action 0 first asks for consent in an auth
            // dialog, where cancel returns to the message screen and next starts the purchase. Any
            // other value purchases at once.
            if (action == -1) return;
            try {
                if (action == 0) {
                    HHAuthDialog.HHAuthDialogBuilder builder = new HHAuthDialog.HHAuthDialogBuilder(context);
                    HHAuthDialog dialog = builder.setCancelListener((View view) -> {
                                SDKRoute.backMessage(context);
                            }
                    ).setNextListener((View view) -> {
                        doBuy(context, json, action);
                    }).build();
                    dialog.show();
                } else {
                    doBuy(context, json, action);
                }
            } catch (Exception e) {
                Logger.e("drug click error:" + e.getLocalizedMessage());
            }
        };
    }

    private void doBuy(Context context, CardParser.DrugJson json, int action) {
        // For Ele sources, action 0 buys and any other action opens the Ele order list. Other
        // sources always buy through CommonCp, whatever the action.
        if (Source.isEle(json.source)) {
            if (action == 0) {
                buyEle(context, json);
            } else {
                Ele.h5OrderList(context);
            }
        } else {
            buyForOtherCp(context, json);
        }
    }

    private void buyEle(Context context, CardParser.DrugJson json) {
        // More than one drug needs the count screen. For example, drugCount 2 opens
        // UpdateCountAct, while 1 or 0 buys straight from the Ele URL.
        if (json.drugCount > 1) {
            UpdateCountAct.start(context, createRxData(json));
        } else {
            Ele.buy(context, EleData.getEleUrl(json));
        }
    }

    /**
     * Copies card fields at call time, so messageId, mPatientUUID and mCardBtnTitle must be set
     * before a tap. The json argument must not be null.
     */
    private RxData createRxData(CardParser.DrugJson json) {
        RxData data = new RxData();
        data.patientUUID = mPatientUUID;
        data.mDrugCount = json.drugCount;
        data.rx = isRx;
        data.mDrugOrderId = json.drugOrderId;
        data.mRecordId = json.medicRecordId;
        data.mEleData = EleData.getEleUrl(json);
        data.mBtnStr = mCardBtnTitle;
        data.mMessageId = messageId;
        data.cartUrl = json.cartUrl;
        data.isEle = Source.isEle(json.source);
        return data;
    }

    private void buyForOtherCp(Context context, CardParser.DrugJson json) {
        CommonCp.buy(context, json.drugOrderId, json.cartUrl, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_drug_layout;
    }

    @Override
    int getId() {
        return R.id.drug;
    }

    @Override
    public int typeId() {
        return 1001;
    }


}
