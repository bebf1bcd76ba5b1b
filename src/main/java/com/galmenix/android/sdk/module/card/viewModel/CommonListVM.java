/*
 * Backs a list-style service card. Text lines and a bottom label are collected for the view, and a
 * tap first checks the patient's real-name status over the network before opening the service. An
 * unverified patient is sent to real-name registration carrying the target URL. A verified one
 * either opens the card through OpenCardLoader when the card is linked to the server, or goes
 * straight to the URL in the SDK browser.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.android.volley.VolleyError;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.card.widget.CardCommonListView;
import com.galmenix.android.sdk.module.drug.rx.RealName;
import com.galmenix.android.sdk.module.drug.rx.RealUserAct;
import com.galmenix.android.sdk.module.drug.rx.RxBuy;
import com.galmenix.android.sdk.uikit.widget.HHTips;

import java.util.ArrayList;
import java.util.List;

public class CommonListVM extends ICardViewModel<CardCommonListView> {
    private final Context mContext;
    private String mBottomName;
    private final List<String> mContent = new ArrayList<>();
    private final String mCardName;
    private String url;
    private boolean isIgnore;
    private View.OnClickListener mClickListener;
    public boolean isEnable = true;
    private final HHTips mTips = new HHTips();
    /**
     * Must be set before a tap, because the real-name check looks the user up by this token.
     */
    public String patientUserToken;

    public CommonListVM(Context context, String name) {
        mContext = context;
        mCardName = name;
    }


    public void setBottomName(String name) {
        mBottomName = name;
    }

    /**
     * Null or empty lines are dropped; addAllContent, by contrast, adds every element of a
     * non-null list as it is.
     */
    public void addContent(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            mContent.add(msg);
        }
    }

    public void addAllContent(List<String> msg) {
        if (msg != null) {
            mContent.addAll(msg);
        }
    }

    public String getBottomName() {
        return mBottomName;
    }

    /**
     * Until this runs, getCardClickListener returns null. The URL and ignore flag are kept in
     * fields and read when the tap happens.
     */
    public void addClickListener(String url, boolean isIgnore) {
        this.url = url;
        this.isIgnore = isIgnore;
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doServiceClick();
            }
        };
    }

    private void doServiceClick() {
        mTips.showProgress(mContext);
        HHNetFetch.request(mContext, new RxBuy.CheckUserInfoByTokenConfig(patientUserToken), (HHUserPro data) -> {
            mTips.hideProgress(mContext);
            // A null reply is treated like an unverified user and also goes to real-name
            // registration.
            if (data == null || !data.auth) {
                RealUserAct.forRealService(mContext, data, url, RealName.SCENE.LVTONG.value);
                return;
            }
            if (getISLinkServer()) {
                OpenCardLoader.build(mContext).openCardResult(getMegId(), url, false);
            } else {
                SDKRoute.browser(mContext, "", url, isIgnore);
            }
        }, (VolleyError e) -> {
            // On failure the spinner is hidden first so it cannot stay on screen, then the network
            // error text is shown.
            mTips.hideProgress(mContext);
            mTips.errorTips(mContext, HHNetErrorHelper.getMessage(mContext, e));
        });
    }

    public View.OnClickListener getCardClickListener() {
        return mClickListener;
    }

    public String getCardName() {
        if (TextUtils.isEmpty(mCardName)) {
            return "";
        }
        return mCardName;
    }

    public List<String> getShowContent() {
        return mContent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_common_list_layout;
    }

    @Override
    int getId() {
        return R.id.common_list_card;
    }

    @Override
    public int typeId() {
        return 1008;
    }
}
