/*
 * Shows an image clipped to a rounded rectangle. A Path holding the rounded outline is rebuilt
 * whenever the size or the radius changes, and onDraw clips the canvas to it before the normal
 * image drawing. The radius is read from the first styled attribute at inflation, defaulting to
 * 20, and setRoundedRadius can change it later.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.Personalization.MiniRoundCircleImageView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.DaldaNex.V.X.MiniSocial.R;

public class RoundedImage extends androidx.appcompat.widget.AppCompatImageView {

    public final Path path = new Path();
    public final ScaleType scaleType = ScaleType.FIT_XY;
    public float cornerRadius = 20f;


    public RoundedImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setScaleType(scaleType);
        updateRoundRect();

    }

    /**
     * Builds the outline from the current width and height, which are 0 before layout, so the path
     * stays an empty rect until onSizeChanged calls this again; invalidate then redraws with the
     * new clip.
     */
    public final void updateRoundRect() {
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.reset();
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRoundRect();
    }

    public void setRoundedRadius(int RadiusR) {
        cornerRadius = RadiusR;
        updateRoundRect();
    }

    public RoundedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(scaleType);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedImage, defStyle, 0);
        cornerRadius = ta.getFloat(0, 20);
        updateRoundRect();
    }
}
