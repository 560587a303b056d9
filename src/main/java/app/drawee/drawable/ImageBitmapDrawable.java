/*
 * Draws one bitmap, stretched over the drawable's bounds when they are non-empty and placed at the
 * canvas origin otherwise. Width and height come from the bitmap given to the constructor. Alpha
 * and the color filter are applied through a single shared Paint.
 */
package app.drawee.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawable implementation that draws a single bitmap on the screen.
 */
public class ImageBitmapDrawable extends Drawable {

    public Bitmap bitmap;

    /**
     * Fixed at construction; a null bitmap gives 0 by 0.
     */
    public final int intrinsicWidth;
    public final int intrinsicHeight;
    public final Paint paint;

    public ImageBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;

        if (bitmap != null) {
            this.intrinsicWidth = bitmap.getWidth();
            this.intrinsicHeight = bitmap.getHeight();
        } else {
            this.intrinsicWidth = 0;
            this.intrinsicHeight = 0;
        }

        paint = new Paint();
        paint.setDither(true);
        // Filtering smooths the bitmap when it is scaled to bounds of a different size.
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {

            Rect rect = getBounds();

            if (!rect.isEmpty()) {
                // A null source rectangle uses the whole bitmap, scaled to fill rect.
                canvas.drawBitmap(bitmap, null, rect, paint);
            } else {
                // Empty bounds fall back to the bitmap's own size at the origin.
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getMinimumWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getMinimumHeight() {
        return intrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent regardless of the bitmap's pixels or alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
