/*
 * Part of the chat-head framework stand-in (an outside chat-heads library that no registry
 * serves): a small working replacement with only the members the app calls.
 */
package app.main.base.shared.modules.feature.chathead.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;

import app.chathead.bubble.BubbleData;
import app.chathead.bubble.BubbleRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A round bubble: the colour circle and icon of its BubbleData, drawn by BubbleRenderer.
 */
public class BubbleDrawable extends android.graphics.drawable.Drawable {
    public final Context context;
    public final RectF bounds = new RectF();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final List<Object> items = new ArrayList<>();
    public final BubbleRenderer renderer;
    public final int size;

    public BubbleDrawable(Context context) {
        this.context = context;
        this.renderer = new BubbleRenderer(bounds, paint, borderPaint, items, context);
        this.size = (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    public void setBubbleData(BubbleData bubbleData) {
        items.clear();
        items.add(bubbleData);
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        bounds.set(rect);
    }

    @Override
    public void draw(Canvas canvas) {
        renderer.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
