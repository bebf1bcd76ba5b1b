/*
 * Zooms an image with pinch gestures. Every touch is fed to a ScaleGestureDetector, whose scale
 * callback clamps the total zoom and post-scales one shared Matrix about the pinch focus.
 */
package com.selbetor.ecgvideo.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view that zooms with two fingers (1x to 4x) around the pinch. */
public class EasePhotoView extends AppCompatImageView {
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector detector;

    public EasePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the wanted total zoom to 1..4 and turns it back into a step; e.g. scale 3
                // with gesture factor 2 wants 6, clamps to 4, so the step is 4/3.
                float factor = Math.max(1f, Math.min(4f, scale * d.getScaleFactor())) / scale;
                scale *= factor;
                matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Copies the current display matrix before switching to MATRIX, so zooming starts from how
        // the image already fits.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        detector.onTouchEvent(event);
        // Consumes every touch so the detector keeps receiving the whole gesture.
        return true;
    }
}
