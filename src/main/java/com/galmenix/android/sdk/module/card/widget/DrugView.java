/*
 * Vertical list of drug rows built from DrugCard.DrugInfo entries. bind replaces all rows with one
 * inflated row per entry. createItemView fills each row's name, count and optional description,
 * and uses getProName to build the name text. When a drug is marked Rx, the name gets a
 * three-character prefix styled by spans as a small rounded badge.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.DrugCard;
import com.galmenix.android.sdk.uikit.utils.HHDisplayHelper;
import com.galmenix.android.sdk.uikit.widget.RoundBackgroundColorSpan;
import com.orhanobut.logger.Logger;

import java.util.List;

public class DrugView extends LinearLayout {

    public DrugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void bind(List<DrugCard.DrugInfo> drugList) {
        // A null list keeps the rows from the previous bind, while an empty list clears them.
        if (drugList != null) {
            removeAllViews();
            for (DrugCard.DrugInfo info : drugList) {
                View item = createItemView(info);
                addView(item);
            }
        }
    }

    private View createItemView(DrugCard.DrugInfo info) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.hh_drug_item_info_layout, null);
        TextView name = v.findViewById(R.id.title);
        name.setText(getProName(info));

        TextView count = v.findViewById(R.id.hp_count);
        count.setText(info.getCount());

        TextView description = v.findViewById(R.id.des);
        // An empty description is hidden with GONE so it takes no space in the row.
        if (TextUtils.isEmpty(info.getDes())) {
            description.setVisibility(GONE);
        } else {
            description.setVisibility(VISIBLE);
            description.setText(info.getDes());
        }
        try {
            // With no count text, the name gets an end margin from uikit_horizontal_margin. The
            // cast assumes the name sits in a RelativeLayout; any failure is logged and the row is
            // still returned.
            if (TextUtils.isEmpty(info.getCount())) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) name.getLayoutParams();
                params.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.uikit_horizontal_margin));
                name.setLayoutParams(params);
            }
        } catch (Exception e) {
            Logger.e("getDrugView Error:" + e.getMessage());
        }
        return v;
    }

    public SpannableStringBuilder getProName(DrugCard.DrugInfo info) {
        // For example, an Rx drug named Abc gives the prefix followed by Abc, and the spans cover
        // indexes 0 to 3, which is the prefix alone.
        String value = info.isRx() ? "处方药" : "";
        SpannableStringBuilder ssb = new SpannableStringBuilder(value + info.getName());
        if (info.isRx()) {
            AbsoluteSizeSpan sizeSpan;
            // A size of 12 with dip set to true gives the prefix a size of 12dp.
            sizeSpan = new AbsoluteSizeSpan(12, true);
            ssb.setSpan(sizeSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int backgroundColor = ContextCompat.getColor(getContext(), R.color.hh_rx_color);
            int textColor = ContextCompat.getColor(getContext(), R.color.hhui_config_color_white);
            // Badge drawing values are a 2dp corner radius, a 15sp font size and 4dp padding, all
            // converted to pixels for the span.
            int cornerRadius = HHDisplayHelper.dp2px(getContext(), 2);
            int fontSize = HHDisplayHelper.sp2px(getContext(), 15);
            int numberSpanPaddingDp = HHDisplayHelper.dp2px(getContext(), 4);
            RoundBackgroundColorSpan roundBackgroundSpan = new RoundBackgroundColorSpan(backgroundColor, textColor, cornerRadius, fontSize, numberSpanPaddingDp);
            ssb.setSpan(roundBackgroundSpan, 0, 3,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

}
