package com.selbetor.ecgvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** A VideoView that takes the size it is given by {@link #setMeasure}, to fit the video. */
public class DiyVideoView extends VideoView {
    private int measuredWidth;
    private int measuredHeight;

    public DiyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMeasure(int width, int height) {
        measuredWidth = width;
        measuredHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measuredWidth > 0 && measuredHeight > 0) {
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }
}
