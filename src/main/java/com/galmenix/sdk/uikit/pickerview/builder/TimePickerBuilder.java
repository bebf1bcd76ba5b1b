/*
 * Collects the initial day, the allowed range and the listener, and build passes them to a new
 * TimePickerView. The type, label, centre-label, divider and decor-view setters keep nothing and
 * only return the builder.
 */
package com.galmenix.sdk.uikit.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.galmenix.sdk.uikit.pickerview.listener.OnTimeSelectListener;
import com.galmenix.sdk.uikit.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Builds the SDK's date picker (year, month and day here; labels, divider colour and decor view
 * are the wheel picker's looks and are taken as given).
 */
public class TimePickerBuilder {

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private Calendar mDate;
    private Calendar mStart;
    private Calendar mEnd;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        return this;
    }

    public TimePickerBuilder isCenterLabel(boolean centerLabel) {
        return this;
    }

    public TimePickerBuilder setDividerColor(int color) {
        return this;
    }

    /**
     * If this is null or never set, the picker opens on today.
     */
    public TimePickerBuilder setDate(Calendar date) {
        mDate = date;
        return this;
    }

    /**
     * Either bound may be null to leave that side open.
     */
    public TimePickerBuilder setRangDate(Calendar start, Calendar end) {
        mStart = start;
        mEnd = end;
        return this;
    }

    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        return this;
    }

    public TimePickerView build() {
        // Each build makes a new picker from the values set so far; nothing shows until show is
        // called on it.
        return new TimePickerView(mContext, mDate, mStart, mEnd, mListener);
    }
}
