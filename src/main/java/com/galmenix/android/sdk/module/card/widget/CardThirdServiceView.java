/*
 * Card for a third-party service. bind fills the title, an optional click on main_content, two
 * content lines and a bottom label from a ThirdService model. Lines without data are set to empty
 * text rather than hidden.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.ThirdService;

import java.util.List;

public class CardThirdServiceView extends BaseCardView {
    public CardThirdServiceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_card_third_service_layout, this);
    }

    @Override
    public void bind(Object vm) {
        if (vm instanceof ThirdService) {
            ThirdService tvm = (ThirdService) vm;
            TitleView titleView = findViewById(R.id.card_title);
            titleView.setTitle(tvm.getCardName());
            // When the model has no listener, the earlier one on main_content stays in place.
            if (tvm.getCardClickListener() != null) {
                findViewById(R.id.main_content).setOnClickListener(tvm.getCardClickListener());
            }
            TextView content1 = findViewById(R.id.content_1);
            TextView content2 = findViewById(R.id.content_2);
            // The list is used without a null check, so the model must return a list, though it
            // may be empty.
            List<String> list = tvm.getShowContent();
            // Only the first two entries are shown. A content line with no matching entry is
            // cleared.
            if (!list.isEmpty()) {
                content1.setText(list.get(0));
                if (list.size() > 1) {
                    content2.setText(list.get(1));
                } else {
                    content2.setText("");
                }
            } else {
                content1.setText("");
                content2.setText("");
            }

            TextView bottomView = findViewById(R.id.hh_card_bottom_name);
            // A null or empty bottom name is replaced by a fixed label, so a model with no bottom
            // name still shows that label.
            if (!TextUtils.isEmpty(tvm.getBottomName())) {
                bottomView.setText(tvm.getBottomName());
            } else {
                bottomView.setText("详情");
            }
        }
    }
}
