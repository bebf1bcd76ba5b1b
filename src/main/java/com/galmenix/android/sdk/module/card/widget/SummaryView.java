/*
 * Inflates the summary card layout into this view when constructed, then fills the title, name and
 * time views from a SummaryCard passed to bind; any other object passed to bind leaves the views
 * unchanged.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.SummaryCard;

public class SummaryView extends BaseCardView {

    public SummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_card_summary_layout, this);
    }

    @Override
    public void bind(Object object) {
        if (object instanceof SummaryCard) {
            SummaryCard data = (SummaryCard) object;
            TitleView titleView = findViewById(R.id.card_title);
            if (titleView != null) {
                titleView.setTitle(data.mTitle);
            }
            // Unlike the title, the name and time views are used without a null check, so the
            // inflated layout must contain both.
            TextView nameTxt = findViewById(R.id.name);
            nameTxt.setText(data.mName);
            TextView timeTxt = findViewById(R.id.time);
            timeTxt.setText(data.mTime);
            if (data.mClick != null) {
                findViewById(R.id.main_content).setOnClickListener(data.mClick);
            }
        }
    }
}
