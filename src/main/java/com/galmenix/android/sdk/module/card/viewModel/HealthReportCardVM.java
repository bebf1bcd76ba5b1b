/*
 * Backs the health report card. Getters read the patient name, title and time from the parsed
 * report, and a tap opens the report URL in the SDK browser.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.card.CardParser;
import com.galmenix.android.sdk.module.card.widget.HealthReportView;
import com.orhanobut.logger.Logger;

public class HealthReportCardVM extends ICardViewModel<HealthReportView> {

    private final CardParser.HealthReportJson data;
    /**
     * One listener is shared by every bind and uses the tapped view's context, so the model holds
     * no Context of its own. With no report data the tap only logs.
     */
    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (data != null) {
                SDKRoute.browser(v.getContext(), data.url, true);
            } else {
                Logger.e("healthReport url is empty");
            }
        }
    };

    public HealthReportCardVM(CardParser.HealthReportJson data) {
        this.data = data;
    }

    public View.OnClickListener getClickListener() {
        return mClick;
    }

    /**
     * Returns "" only when the whole report is null. A present report with a null field still
     * yields null.
     */
    public String getName() {
        if (data != null)
            return data.patientName;
        return "";
    }

    public String getTitle() {
        if (data != null)
            return data.title;
        return "";
    }

    public String getTime() {
        if (data != null)
            return data.createTime;
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_health_report_layout;
    }

    @Override
    int getId() {
        return R.id.hh_card_health_report;
    }

    @Override
    public int typeId() {
        return 1009;
    }

    public int getBottomText() {
        return R.string.hh_card_health_report_button;
    }
}
