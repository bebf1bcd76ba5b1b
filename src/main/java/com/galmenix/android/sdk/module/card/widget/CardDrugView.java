/*
 * Card for a drug order. bind takes a DrugCard, picks the title from whether the drug can be
 * bought, hands the drug list to the DrugView content and shows optional tip and system-tip lines.
 * The canBuy state decides both the content click and the button. When buying is open, the model's
 * click listener, button background and text colour are applied; when it is closed, the button is
 * hidden and taps on the content do nothing.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.DrugCard;

public class CardDrugView extends BaseCardView {
    public CardDrugView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_card_drug_layout, this);
    }

    @Override
    public void bind(Object vm) {
        if (vm instanceof DrugCard) {
            DrugCard card = (DrugCard) vm;
            //卡片标题
            TitleView title = findViewById(R.id.card_title);
            // The result equals card.canBuy(), and it chooses which title format card.mName is
            // placed into.
            boolean canBuy = (card != null && !card.canBuy()) ? false : true;
            String tip;
            if(canBuy){
                tip = getContext().getString(R.string.hp_card_drug_title, card.mName);
            }else {
                tip =getContext().getString(R.string.hp_card_drug_title_can_not_buy, card.mName);
            }
            title.setTitle(tip);
            //按钮文字
            Button bt = findViewById(R.id.hp_buy_btn);
            bt.setText(card.mCardBtnTitle);
            //药品信息
            DrugView dvi = findViewById(R.id.content);
            dvi.bind(card.mDrugList);
            //交易状态
            boolean isOpen = card.canBuy();
            //询问标题
            TextView tipView = findViewById(R.id.hp_buy_tips);
            if (!TextUtils.isEmpty(card.tips)) {
                tipView.setText(card.tips);
                tipView.setVisibility(VISIBLE);
            } else {
                tipView.setVisibility(GONE);
            }
            //付费卡片内部点击
            if (isOpen) {
                //可以交易情况下
                if (card.mContentClick != null) {
                    findViewById(R.id.main_content).setOnClickListener(card.mContentClick);
                }
                // Visibility is set again here because a closed card hides the button and this
                // view may be rebound.
                bt.setVisibility(VISIBLE);
                bt.setBackgroundResource(card.getBtnBg());
                bt.setTextColor(ContextCompat.getColor(getContext(), card.getBntTextColor()));
            } else {
                //不可交易，设置mainContent无法点击
                findViewById(R.id.main_content).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                bt.setVisibility(GONE);
            }

            //温馨提示
            TextView warnTip = findViewById(R.id.system_tips);
            // The system-tip listener is only set when present, so a null value keeps the one from
            // an earlier bind.
            if (card.mSystemClick != null) {
                warnTip.setOnClickListener(card.mSystemClick);
            }
            if (TextUtils.isEmpty(card.systemTips)) {
                warnTip.setVisibility(GONE);
            } else {
                warnTip.setVisibility(VISIBLE);
                warnTip.setText(card.systemTips);
            }
        }
    }
}
