/*
 * Shows a button labelled with the drug count from an RxData passed in the intent extra "data".
 * Tapping the button sends the count, order id and message id to the server. On success the
 * returned card content is parsed as drug JSON, turned into purchase data and handed to Ele.buy. A
 * progress tip is shown while the request runs and is hidden in both the success and the error
 * callback. mRxData is set once in initData and is read again by the request parameters and the
 * success handler.
 */
package com.galmenix.android.sdk.module.drug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.android.volley.VolleyError;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.module.card.CardParser;
import com.galmenix.android.sdk.module.card.entity.CardMessageInfo;
import com.galmenix.android.sdk.module.drug.ele.Ele;
import com.galmenix.android.sdk.module.drug.ele.EleData;
import com.galmenix.android.sdk.module.drug.rx.RxData;
import com.galmenix.android.sdk.uikit.HHActivity;
import com.galmenix.android.sdk.uikit.widget.HHTips;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

public class UpdateCountAct extends HHActivity {
    private RxData mRxData;
    private HHTips mTips = new HHTips();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_hh_drug_update_count_layout;
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        initData();
    }

    protected void initData() {
        // When the extra is missing or is not an RxData, mRxData stays null and the button gets
        // neither text nor a listener.
        Serializable serializable = getIntent().getSerializableExtra("data");
        if (serializable instanceof RxData) {
            mRxData = (RxData) serializable;
            Button addBtn = findViewById(R.id.add_btn);
            addBtn.setText(getString(R.string.hh_drug_add_count_btn_title,
                    mRxData.mDrugCount, mRxData.mBtnStr));
            addBtn.setOnClickListener((v) -> {
                doUpdateRequest();
            });
        }
    }

    private void doUpdateRequest() {
        mTips.showProgress(this);
        HHNetFetch.request(this, new UpdateCountConfig(getConfigParam()),
                this::doUpdateNext, this::errorTips);
    }

    private void doUpdateNext(CardMessageInfo data) {
        mTips.hideProgress(this);
        // A null response or a missing RxData only hides the progress, and nothing is bought.
        if (data != null && mRxData != null) {
            CardParser.DrugJson drugJson = new Gson().fromJson(data.content,
                    CardParser.DrugJson.class);
            // The result is stored back on mRxData before buying, so the same object carries the
            // purchase data.
            mRxData.mEleData = EleData.getEleUrl(drugJson);
            Ele.buy(this, mRxData.mEleData);
        }
    }

    private void errorTips(VolleyError e) {
        mTips.hideProgress(this);
        mTips.errorTips(this, HHNetErrorHelper.getMessage(this, e));
    }

    private HashMap<String, Object> getConfigParam() {
        // Without RxData the request falls back to the one-entry map built here instead of the
        // drug fields.
        if (mRxData == null) {
            return Maps.of("", "");
        }
        return Maps.of("drugCount", mRxData.mDrugCount,
                "drugOrderId", mRxData.mDrugOrderId,
                "informationId", mRxData.mMessageId);
    }

    public static void start(Context context, RxData data) {
        Intent intent = new Intent(context, UpdateCountAct.class);
        // A null data still starts the activity; initData then leaves the button without text or a
        // click listener.
        if (data != null)
            intent.putExtra("data", data);
        context.startActivity(intent);
    }

    private static class UpdateCountConfig extends SDKNetConfig {

        public UpdateCountConfig(HashMap<String, Object> params) {
            super(params, null);
        }

        @Override
        public String serverApiPath() {
            return "/drug/order/updateDrugCount";
        }

        @Override
        public Type parserJsonType() {
            // The anonymous TypeToken subclass keeps the generic type, so the response is parsed
            // as HHModel wrapping CardMessageInfo.
            return new TypeToken<HHModel<CardMessageInfo>>() {
            }.getType();
        }
    }
}
