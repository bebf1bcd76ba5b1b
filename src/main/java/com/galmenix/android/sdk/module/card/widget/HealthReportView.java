/*
 * Card for a health report. bind copies the title, name, time and bottom button text from a
 * HealthReportCardVM and sets the model's listener on main_content.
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
import com.galmenix.android.sdk.module.card.viewModel.HealthReportCardVM;

public class HealthReportView extends BaseCardView {
    public HealthReportView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_card_health_report_layout, this);
    }

    @Override
    public void bind(Object vm) {
        if (vm instanceof HealthReportCardVM) {
            HealthReportCardVM hrv = (HealthReportCardVM) vm;
            TitleView tv = findViewById(R.id.card_title);
            // The title and button are null-checked, so a layout without them is skipped; name,
            // time and main_content must be present in the layout.
            if (tv != null) {
                tv.setTitle(hrv.getTitle());
            }
            TextView name = findViewById(R.id.name);
            name.setText(hrv.getName());
            TextView time = findViewById(R.id.time);
            time.setText(hrv.getTime());
            View lv = findViewById(R.id.main_content);
            // The listener is set even when null, which removes the one left by an earlier bind.
            lv.setOnClickListener(hrv.getClickListener());
            Button bt = findViewById(R.id.hp_card_bottom_btn);
            if (bt != null) {
                bt.setText(hrv.getBottomText());
            }
        }
    }
}
