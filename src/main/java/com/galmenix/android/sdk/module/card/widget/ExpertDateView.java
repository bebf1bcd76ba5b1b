/*
 * Card confirming an expert appointment. The title is set once at inflation, and bind shows the
 * name and time from an ExpertDateVM and wires the wait button. Pressing the button calls
 * evm.waitExpert, going through CallPermission first when the view's context is an Activity.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.ExpertDateVM;
import com.galmenix.android.sdk.module.home.CallPermission;

public class ExpertDateView extends BaseCardView {
    public ExpertDateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_card_expert_date_layout, this);
        TitleView tv = findViewById(R.id.card_title);
        if (tv != null) {
            tv.setTitle(getContext().getString(R.string.hh_card_expert_success));
        }
    }

    @Override
    public void bind(final Object vm) {
        if (vm instanceof ExpertDateVM) {
            final ExpertDateVM evm = (ExpertDateVM) vm;
            TextView name = findViewById(R.id.name);
            TextView date = findViewById(R.id.time);
            name.setText(evm.getName());
            date.setText(evm.getTime());
            Button bt = findViewById(R.id.hp_wait_doctor);
            // The listener is replaced on each bind, so it always uses the model from the latest
            // call.
            bt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getContext() instanceof Activity) {
                        // On this path waitExpert runs only from the startCall callback, so
                        // nothing happens unless CallPermission invokes it.
                        CallPermission.getInstance().start(getContext(), new CallPermission.CallPermissionResult() {
                            @Override
                            public void startCall() {
                                evm.waitExpert(getContext());
                            }
                        });
                    } else {
                        // A context that is not an Activity skips the permission step and calls
                        // waitExpert directly.
                        evm.waitExpert(getContext());
                    }
                }
            });
        }
    }
}
