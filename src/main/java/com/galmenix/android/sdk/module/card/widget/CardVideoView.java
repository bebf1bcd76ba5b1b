/*
 * Card for a video. bind sets the title, loads the cover image into the cover view with Glide and
 * attaches the model's click to main_content. Each call to bind writes a log line first, whatever
 * object is passed.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.VideoCard;
import com.orhanobut.logger.Logger;

public class CardVideoView extends BaseCardView {
    public CardVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_card_video_layout, this);
    }

    @Override
    public void bind(Object vm) {
        Logger.e("bind video card");
        if(vm instanceof VideoCard) {
            VideoCard card = (VideoCard) vm;
            TitleView title = findViewById(R.id.card_title);
            title.setTitle(card.getTitle());

            ImageView coverView = findViewById(R.id.cover);
            // The placeholder shows until the cover loads, and dontAnimate turns off Glide's
            // transition, so a rebound card swaps the image without a fade.
            Glide.with(coverView.getContext())
                    .load(card.getCover())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.hh_chat_default_icon)
                            .dontAnimate())
                    .into(coverView);
            // A null listener leaves any earlier one on main_content in place.
            if (card.mOnClick != null) {
                findViewById(R.id.main_content).setOnClickListener(card.mOnClick);
            }
        }
    }

}
