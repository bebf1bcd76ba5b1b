/*
 * Card showing a title, a list of text rows and one button, all filled from a CommonListVM. Each
 * bind rebuilds the row list from scratch, with createItem making one inflated item view per
 * string. The button keeps any listener or text from an earlier bind when the new model leaves
 * them out.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.CommonListVM;

import java.util.List;

public class CardCommonListView extends BaseCardView {
    public CardCommonListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_card_common_list_layout, this);
    }

    @Override
    public void bind(Object vm) {
        if (vm instanceof CommonListVM) {
            CommonListVM lvm = (CommonListVM) vm;
            TitleView title = findViewById(R.id.card_title);
            title.setTitle(lvm.getCardName());

            // The listener and label are only overwritten when present, but the enabled state is
            // always taken from the model's isEnable.
            Button bt = findViewById(R.id.hp_buy_btn);
            if (bt != null) {
                if (lvm.getCardClickListener() != null) {
                    bt.setOnClickListener(lvm.getCardClickListener());
                }
                if (!TextUtils.isEmpty(lvm.getBottomName())) {
                    bt.setText(lvm.getBottomName());
                }
                bt.setEnabled(lvm.isEnable);
            }

            LinearLayout contentlayout = findViewById(R.id.content_parent);
            if (contentlayout != null) {
                // Clearing first keeps a rebind from stacking rows on the old ones; with null
                // content the list stays empty.
                contentlayout.removeAllViews();
                List<String> content = lvm.getShowContent();
                if (content != null) {
                    for (String item : content) {
                        View v = createItem(item);
                        contentlayout.addView(v);
                    }
                }
            }
        }
    }

    private View createItem(String item) {
        // Inflating with no parent means layout_ attributes on the item root are not applied;
        // addView then gives the item the container's default layout params.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.hh_card_common_list_item, null);
        TextView tv = v.findViewById(R.id.card_common_item);
        if (tv != null) {
            tv.setText(item);
        }

        return v;
    }

}
