/*
 * Card view model for a recommended doctor. It wraps the doctor's info, gives no click action, and
 * declares its layout, view id and list type.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.content.Context;
import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.card.widget.ExpertInfoView;

/**
 * Card of a doctor recommended to the user; it only shows the doctor.
 */
public class ExpertInfoVM extends ICardViewModel<ExpertInfoView> {

    private final HHDoctorInfo mDoctorInfo;

    public ExpertInfoVM(Context context, HHDoctorInfo doctorInfo) {
        mDoctorInfo = doctorInfo;
    }

    public HHDoctorInfo getDoctorInfo() {
        return mDoctorInfo;
    }

    /** The card opens nothing. */
    public View.OnClickListener getOnClickListener() {
        // Returns null, so tapping the card has no effect.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_expert_info_layout;
    }

    @Override
    int getId() {
        return R.id.expert_info_card;
    }

    @Override
    public int typeId() {
        // It must differ from every other card's typeId, because the adapter looks up layouts by
        // type.
        return 1006;
    }
}
