package com.galmenix.android.sdk.module.realname.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.drug.rx.RealName;

/**
 * The real-name form: name and ID card number, with a yellow hint and a red error line.
 */
public class RealNameContainerView extends LinearLayout {

    private final EditText mName;
    private final EditText mIdCard;
    private final TextView mYellowTip;
    private final TextView mRedTip;

    public RealNameContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.hh_real_name_container_layout, this);
        mName = findViewById(R.id.hh_real_name_name);
        mIdCard = findViewById(R.id.hh_real_name_id_card);
        mYellowTip = findViewById(R.id.hh_real_name_yellow_tip);
        mRedTip = findViewById(R.id.hh_real_name_red_tip);
    }

    public void bindInfo(RealName user) {
        if (user != null && user.name != null) mName.setText(user.name);
    }

    public void showYellowTip(String tip) {
        mYellowTip.setText(tip);
        mYellowTip.setVisibility(VISIBLE);
    }

    public void showRedTip(String tip) {
        mRedTip.setText(tip);
        mRedTip.setVisibility(VISIBLE);
    }

    public RealName getRealName() {
        RealName realName = new RealName();
        realName.name = mName.getText().toString().trim();
        realName.idCard = mIdCard.getText().toString().trim().toUpperCase();
        return realName;
    }

    /** A name and an ID card number of 17 digits and a check digit; else the red line says why. */
    public boolean canSubmit() {
        RealName realName = getRealName();
        if (realName.name.isEmpty()) {
            showRedTip(getContext().getString(R.string.hh_real_name_empty_name));
            return false;
        }
        if (!realName.idCard.matches("\\d{17}[\\dX]")) {
            showRedTip(getContext().getString(R.string.hh_real_name_bad_id_card));
            return false;
        }
        return true;
    }

    /** While the form is sent: the old error goes. */
    public void sendUI() {
        mRedTip.setVisibility(GONE);
    }

    public void release() {
        mName.setOnEditorActionListener(null);
    }
}
