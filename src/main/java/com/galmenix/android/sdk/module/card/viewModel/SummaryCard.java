/*
 * Card view model for a consultation summary. Its data and click listener are public fields that
 * the builder fills in; the class itself supplies only layout, view id and list type.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.widget.SummaryView;

/**
 * Card of a consultation's summary; a tap opens the medical record.
 */
public class SummaryCard extends ICardViewModel<SummaryView> {
    public String mName;
    public String mOrderId;
    public String mTime;
    public String mTitle;
    public long mMedicId;
    public long mPatientUUID;
    public View.OnClickListener mClick;

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_summary_layout;
    }

    @Override
    int getId() {
        return R.id.summary_card;
    }

    @Override
    public int typeId() {
        // Must stay distinct from the other cards' typeIds, since the adapter maps a type to a
        // layout.
        return 1010;
    }
}
