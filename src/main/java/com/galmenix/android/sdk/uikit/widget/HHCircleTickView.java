/*
 * Draws nothing until playTick, then a stroked circle with a tick inside it. The flag is never
 * cleared, so once the tick is shown it stays.
 */
package com.galmenix.android.sdk.uikit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle with a tick, drawn when played.
 */
public class HHCircleTickView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mTicked;

    public HHCircleTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // Sets a stroke width of 4 dp, converted to pixels.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFF1AAD19);
    }

    /** Plays the tick. */
    public void playTick() {
        mTicked = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mTicked) return;
        // The radius leaves room for the stroke: in a 100 by 80 view at density 2 the stroke is 8,
        // so r is 40 minus 8, which is 32.
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2 - mPaint.getStrokeWidth();
        canvas.drawCircle(w / 2, h / 2, r, mPaint);
        Path tick = new Path();
        tick.moveTo(w / 2 - r / 2, h / 2);
        tick.lineTo(w / 2 - r / 8, h / 2 + r / 3);
        tick.lineTo(w / 2 + r / 2, h / 2 - r / 3);
        canvas.drawPath(tick, mPaint);
    }
}
