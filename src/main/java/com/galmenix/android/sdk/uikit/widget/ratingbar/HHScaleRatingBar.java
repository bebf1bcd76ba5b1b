package com.galmenix.android.sdk.uikit.widget.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rating bar of the call's evaluation.
 */
public class HHScaleRatingBar extends HHBaseRatingBar {

    public HHScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
