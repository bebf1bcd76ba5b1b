/*
 * Replaces its text span with a pill. Both methods measure the text with a copy of the line's
 * paint set to the badge size, so the line's own paint is never changed. draw fills a rounded
 * rectangle as wide as the text plus padding on each side, then writes the text over it.
 */
package com.galmenix.android.sdk.uikit.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * A badge: the spanned text in its own size and colour on a rounded background.
 */
public class RoundBackgroundColorSpan extends ReplacementSpan {

    private final int mBgColor;
    private final int mTextColor;
    private final int mRadius;
    private final int mTextSize;
    private final int mPadding;

    public RoundBackgroundColorSpan(int bgColor, int textColor, int radius, int textSize, int padding) {
        mBgColor = bgColor;
        mTextColor = textColor;
        mRadius = radius;
        mTextSize = textSize;
        mPadding = padding;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint p = badgePaint(paint);
        return (int) p.measureText(text, start, end) + 2 * mPadding + mPadding;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint p = badgePaint(paint);
        float width = p.measureText(text, start, end) + 2 * mPadding;
        p.setColor(mBgColor);
        // The background spans the full line height, from top to bottom, starting at the x the
        // layout gave.
        canvas.drawRoundRect(new RectF(x, top, x + width, bottom), mRadius, mRadius, p);
        p.setColor(mTextColor);
        // The text sits on the line's baseline y, moved right by one padding.
        canvas.drawText(text, start, end, x + mPadding, y, p);
    }

    private Paint badgePaint(Paint paint) {
        Paint p = new Paint(paint);
        p.setTextSize(mTextSize);
        p.setAntiAlias(true);
        return p;
    }
}
