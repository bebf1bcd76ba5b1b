/*
 * Card view model for a video. It holds the cover, title and content given at construction, while
 * the tap action is a public field set afterwards. It declares its layout, view id and list type.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.widget.CardVideoView;

/**
 * Card of a video: cover and title; a tap plays it.
 */
public class VideoCard extends ICardViewModel<CardVideoView> {

    private final String mCover;
    private final String mTitle;
    private final String mContent;
    /**
     * Assigned after construction by whoever builds the card, unlike the final fields.
     */
    public View.OnClickListener mOnClick;

    public VideoCard(String thumb, String title, String content) {
        mCover = thumb;
        mTitle = title;
        mContent = content;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCover() {
        return mCover;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_video_layout;
    }

    @Override
    int getId() {
        return R.id.video_card;
    }

    @Override
    public int typeId() {
        // Must stay distinct from the other cards' typeIds, since layout lookup goes by type.
        return 1002;
    }
}
