/*
 * Draws each bitmap through a BitmapShader onto a new ARGB_8888 canvas, so only the circle or
 * rounded rectangle keeps the image and the rest stays transparent. The circle variant puts its
 * result straight into the ImageView; the rounded variant returns it.
 */
package com.selbetor.ecgvideo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

public class ImageUtil {

    /** Shows the bitmap in the view as a circle of the given diameter, with a white ring if asked. */
    public static void createCircleImage(ImageView view, Bitmap source, int size, boolean border) {
        // With no bitmap or a size of zero or less, the source is shown unchanged, and null clears
        // the view.
        if (source == null || size <= 0) {
            view.setImageBitmap(source);
            return;
        }
        // Both sides are scaled to size, so a non-square source is stretched rather than cropped.
        Bitmap scaled = Bitmap.createScaledBitmap(source, size, size, true);
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (border) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setColor(Color.WHITE);
            // The width grows with the diameter but stays at least 1, e.g. 144 px gives 4; the
            // next line takes half of it off the radius so the whole ring stays inside the bitmap.
            ring.setStrokeWidth(Math.max(1f, size / 36f));
            canvas.drawCircle(size / 2f, size / 2f, size / 2f - ring.getStrokeWidth() / 2, ring);
        }
        view.setImageBitmap(circle);
    }

    /** A copy of the bitmap with rounded corners of the given radius. */
    public static Bitmap getRoundedCornerBitmap(Bitmap source, float radius) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }
}
