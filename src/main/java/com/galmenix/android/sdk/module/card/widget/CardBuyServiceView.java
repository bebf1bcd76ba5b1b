/*
 * Card that offers a paid service. It inflates its layout on construction, and bind copies the
 * title, button text and buy click listener from a BuyServiceVM. Any other object passed to bind
 * is ignored, and long clicks go to the layout view instead of main_content.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.BuyServiceVM;

public class CardBuyServiceView extends BaseCardView {
    public CardBuyServiceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public View getLongClickView() {
        return findViewById(R.id.layout);
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_card_buy_service_layout, this);
    }

    @Override
    public void bind(Object vm) {
        if (vm instanceof BuyServiceVM) {
            BuyServiceVM bvm = (BuyServiceVM) vm;
            TextView title = findViewById(R.id.hp_vip_card_title);
            title.setText(bvm.getCardTitle());

            Button btn = findViewById(R.id.hp_card_buy_btn);
            btn.setText(bvm.getCardBtnTitle());
            // The button's listener is replaced on every bind, so a null listener from the model
            // removes the earlier one.
            btn.setOnClickListener(bvm.getBuyClickListener());
        }
    }

}
