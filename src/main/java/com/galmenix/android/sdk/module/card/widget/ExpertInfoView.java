/*
 * Card showing a doctor's profile. bind takes the HHDoctorInfo from an ExpertInfoVM, fills the
 * name, hospital, department with title and photo, then attaches the model's click listener. The
 * card title is fixed at inflation.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.card.viewModel.ExpertInfoVM;

public class ExpertInfoView extends BaseCardView {
    public ExpertInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_card_expert_info_layout, this);
        TitleView tv = findViewById(R.id.card_title);
        if (tv != null) {
            tv.setTitle(getContext().getString(R.string.hh_card_expert_title));
        }
    }

    @Override
    public void bind(Object vm) {
        if (vm instanceof ExpertInfoVM) {
            ExpertInfoVM evm = (ExpertInfoVM) vm;
            HHDoctorInfo info = evm.getDoctorInfo();
            // With no doctor info, the views keep whatever an earlier bind put in them, and no
            // click listener is attached.
            if (info != null) {
                TextView name = findViewById(R.id.hh_name);
                TextView departInfo = findViewById(R.id.hh_departInfo);
                TextView hospital = findViewById(R.id.hh_hospital);
                name.setText(info.name);
                hospital.setText(info.hospital);
                // Department and title are joined with two spaces, so department A and title B
                // give "A  B"; a null field shows as the text null.
                departInfo.setText(info.department + "  " + info.title);
                ImageView icon = findViewById(R.id.hh_icon);
                // The photo loads with Glide from photourl, showing the default chat icon until it
                // arrives and skipping the transition.
                Glide.with(icon.getContext())
                        .load(info.photourl)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.hh_chat_default_icon)
                                .dontAnimate())
                        .into(icon);
                View.OnClickListener listener = evm.getOnClickListener();
                // A null listener leaves any earlier one on main_content in place.
                if (listener != null) {
                    findViewById(R.id.main_content).setOnClickListener(listener);
                }
            }
        }
    }
}
