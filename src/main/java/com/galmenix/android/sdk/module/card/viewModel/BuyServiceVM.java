/*
 * Backs the buy-service card. It holds the title and button text that the card view reads, and its
 * click listener sends the user to the VIP purchase page in the SDK browser.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.content.Context;
import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.card.widget.CardBuyServiceView;
import com.galmenix.android.sdk.module.medical.OrderUrls;

public class BuyServiceVM extends ICardViewModel<CardBuyServiceView> {
    private String mTitle;
    private String mBtnTitle;
    private Context mContext;
    public BuyServiceVM(Context context, String title, String btnTitle) {
        super();
        mContext = context;
        mTitle = title;
        mBtnTitle = btnTitle;
    }
    public String getCardTitle() {
        return mTitle;
    }

    public String getCardBtnTitle() {
        return mBtnTitle;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_buy_service_layout;
    }

    @Override
    public int typeId() {
        return 1007;
    }

    @Override
    int getId() {
        return R.id.hh_buy_service_card;
    }

    /**
     * Each call returns a new listener. The purchase URL is fetched from OrderUrls inside onClick,
     * so it is computed again on every tap rather than once when the listener is made.
     */
    public View.OnClickListener getBuyClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKRoute.browser(mContext, getBuyUrl());
            }
        };
    }

    private String getBuyUrl() {
        return OrderUrls.getBuyVipUrl(mContext);
    }
}
