package com.galmenix.sdk.uikit.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * The date the user picked.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
