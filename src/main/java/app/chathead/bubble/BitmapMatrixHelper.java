/*
 * Computes a Matrix that places a bitmap inside a bubble. It copies the shared bounds and shrinks
 * them by border plus padding, and with insideCircle shrinks them again to the square that fits in
 * the circle. It then either crops or fits the bitmap into that target.
 */
package app.chathead.bubble;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Builds the matrix that maps a bitmap into a bubble's bounds, inset by a border width and a
 * padding. BubbleRenderer and AvatarHolder draw with it.
 */
public class BitmapMatrixHelper {
    public final RectF bounds;
    public final float borderWidth;
    public final int padding;

    public BitmapMatrixHelper(RectF bounds, float borderWidth, int padding) {
        this.bounds = bounds;
        this.borderWidth = borderWidth;
        this.padding = padding;
    }

    /**
     * CENTER_CROP fills the target and cuts off the overflow; any other scale type fits the whole
     * bitmap in, centred. With insideCircle the target is the square inscribed in the circle of the
     * inset bounds, so the bitmap's corners stay inside the round bubble. Every bubble is a full
     * circle, so the shape does not change the target.
     */
    public Matrix createMatrix(ImageView.ScaleType scaleType, Bitmap bitmap, BubbleRenderer.CircleShape shape, boolean insideCircle) {
        // The bounds are copied so that the inset below does not change the RectF the helper was
        // given.
        RectF target = new RectF(bounds);
        float inset = borderWidth + padding;
        target.inset(inset, inset);
        if (insideCircle) {
            // Example: bounds of 100 by 100 with border 2 and padding 3 give an inset of 5 per
            // side and a 90 by 90 target. The inscribed square's side is then 90 / √2 ≈ 63.6,
            // centred on the same point.
            float side = (float) (Math.min(target.width(), target.height()) / Math.sqrt(2));
            float cx = target.centerX();
            float cy = target.centerY();
            target.set(cx - side / 2f, cy - side / 2f, cx + side / 2f, cy + side / 2f);
        }
        Matrix matrix = new Matrix();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // Example: a 200 by 100 bitmap in a 90 by 90 target takes max(0.45, 0.9) = 0.9, giving
            // 180 by 90. It is shifted so its centre meets the target's centre, and 45 px is cut
            // off each side.
            float scale = Math.max(target.width() / bitmapWidth, target.height() / bitmapHeight);
            matrix.setScale(scale, scale);
            matrix.postTranslate(target.centerX() - bitmapWidth * scale / 2f, target.centerY() - bitmapHeight * scale / 2f);
        } else {
            // The same bitmap fitted this way takes min(0.45, 0.9) = 0.45, giving 90 by 45,
            // centred with empty bands above and below.
            matrix.setRectToRect(new RectF(0, 0, bitmapWidth, bitmapHeight), target, Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }
}
