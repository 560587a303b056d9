/*
 * Drawable that paints a fixed-size progress ring centred in its bounds, a faint full circle under
 * a white arc. It redraws whenever its level changes.
 */
package app.mobile.base.core.main.feature.media.image.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Loading ring of the photo viewer. The image pipeline reports the download progress through the
 * level (0 to 10000), and the ring's arc grows with it: level 2500 draws a quarter circle.
 */
public class RingProgressDrawable extends Drawable {

    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF ringRect = new RectF();

    // Ring size and stroke in pixels, from dp
    public final float radius;
    public final float strokeWidth;

    public RingProgressDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 this gives a 48 px radius and an 8 px stroke; the ring keeps this size
        // whatever the bounds are.
        radius = 24 * density;
        strokeWidth = 4 * density;

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#40FFFFFF"));

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn once the image is complete
        int level = getLevel();
        // Level 0 means nothing has arrived yet, so nothing is drawn then either.
        if (level <= 0 || level >= 10000) {
            return;
        }
        Rect bounds = getBounds();
        ringRect.set(bounds.exactCenterX() - radius, bounds.exactCenterY() - radius,
                bounds.exactCenterX() + radius, bounds.exactCenterY() + radius);
        // The track is drawn first, then the arc over it with a sweep of 360f * level / 10000
        // degrees. Level 5000 gives 180, and the float keeps small levels from rounding down to 0.
        canvas.drawOval(ringRect, trackPaint);
        // The arc starts at the top and runs clockwise
        canvas.drawArc(ringRect, -90, 360f * level / 10000, false, ringPaint);
    }

    @Override
    public boolean onLevelChange(int level) {
        // Returning true tells the caller the appearance changed; invalidateSelf asks the host to
        // redraw.
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        // The track is drawn at a quarter of the requested alpha, so 255 gives 63. This replaces
        // the alpha of the track's own colour.
        trackPaint.setAlpha(alpha / 4);
        ringPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        trackPaint.setColorFilter(colorFilter);
        ringPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
