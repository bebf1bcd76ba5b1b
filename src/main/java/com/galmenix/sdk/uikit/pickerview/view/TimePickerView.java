/*
 * Wraps a platform DatePickerDialog that opens on the given day and is limited to the range. When
 * the user sets a date, the listener gets it as a Date at midnight in the default time zone.
 */
package com.galmenix.sdk.uikit.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import com.galmenix.sdk.uikit.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * A date picker shown as a dialog, within its range; the picked day goes to the listener.
 */
public class TimePickerView {

    private final DatePickerDialog mDialog;

    public TimePickerView(Context context, Calendar date, Calendar start, Calendar end, OnTimeSelectListener listener) {
        Calendar initial = date == null ? Calendar.getInstance() : date;
        mDialog = new DatePickerDialog(context, (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // Clearing zeroes the time fields, so the picked day starts at midnight. The month is
            // zero-based, as DatePicker reports it.
            picked.clear();
            picked.set(year, month, day);
            listener.onTimeSelect(picked.getTime(), (View) picker);
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        // The bounds are applied in milliseconds, so they include the time of day held in the
        // Calendar passed.
        if (start != null) mDialog.getDatePicker().setMinDate(start.getTimeInMillis());
        if (end != null) mDialog.getDatePicker().setMaxDate(end.getTimeInMillis());
    }

    public void show() {
        mDialog.show();
    }

    public DatePickerDialog getDialog() {
        return mDialog;
    }
}
