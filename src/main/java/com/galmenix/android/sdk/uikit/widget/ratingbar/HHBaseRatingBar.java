/*
 * Wraps RatingBar's listener so that only changes the user makes reach the callback; changes set
 * in code are dropped.
 */
package com.galmenix.android.sdk.uikit.widget.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A rating bar whose listener hears the user's ratings.
 */
public class HHBaseRatingBar extends RatingBar {

    public HHBaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        // Replaces any listener set before, including one set through
        // setOnRatingBarChangeListener.
        setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (fromUser) listener.onRatingChange(this, rating);
        });
    }

    public interface OnRatingChangeListener {
        void onRatingChange(HHBaseRatingBar ratingBar, float rating);
    }
}
