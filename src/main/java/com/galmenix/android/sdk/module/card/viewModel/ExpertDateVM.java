/*
 * Backs the expert appointment card. It exposes time, name and order id, and lets the user enter
 * the waiting flow for that order.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.widget.ExpertDateView;

import java.lang.reflect.Method;

public class ExpertDateVM extends ICardViewModel<ExpertDateView> {
    private String time;
    private String name;
    private String orderId;

    public ExpertDateVM(String time, String name, String orderId) {
        super();
        this.time = time;
        this.name = name;
        this.orderId = orderId;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getOrderId() {
        return orderId;
    }

    public void waitExpert(Context context) {
        // With no order id the call does nothing.
        if (!TextUtils.isEmpty(orderId)) {
            try {
                // The entry point is found by reflection: a static wait(Context, String) on
                // HHDoctor is invoked with a null receiver. If the class or method is absent, or
                // the call throws, the exception is printed and the tap has no effect.
                Class<?> hhSdk = Class.forName("com.galmenix.android.sdk.HHDoctor");
                if (hhSdk != null) {
                    Method wait = hhSdk.getMethod("wait", Context.class, String.class);
                    if (wait != null) {
                        wait.invoke(null, context, orderId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_expert_date_layout;
    }

    @Override
    int getId() {
        return R.id.expert_date_card;
    }

    @Override
    public int typeId() {
        return 1005;
    }
}
