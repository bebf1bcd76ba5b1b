package com.selbetor.ecgvideo.interfa;

import androidx.cardview.widget.CardView;

/** The pager of the home tab's banner cards. */
public interface CardAdapter {
    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
