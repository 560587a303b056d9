/*
 * Part of the chat-head framework stand-in (an outside chat-heads library that no registry
 * serves): a small working replacement with only the members the app calls.
 */
package lib.mini.social.base.core.chat.bubble.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import app.chathead.bubble.BitmapMatrixHelper;
import app.chathead.bubble.BubbleData;
import app.chathead.bubble.BubbleRenderer;
import app.chathead.bubble.ShadedBitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's round avatar: a photo cropped into a circle, or, without one, the placeholder bubble of
 * a BubbleData. Both are drawn by BubbleRenderer.
 */
public class AvatarHolder extends android.graphics.drawable.Drawable {
    public final Context context;
    public final RectF bounds = new RectF();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final List<Object> items = new ArrayList<>();
    public final BubbleRenderer renderer;
    public final int size;
    public ShadedBitmap shadedBitmap;

    public AvatarHolder(Context context) {
        this.context = context;
        this.renderer = new BubbleRenderer(bounds, paint, borderPaint, items, context);
        this.size = (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The photo becomes a shader that the renderer paints as a full circle over the bounds.
     */
    public void setBitmap(Bitmap bitmap) {
        shadedBitmap = new ShadedBitmap();
        shadedBitmap.bitmap = bitmap;
        shadedBitmap.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        items.clear();
        items.add(shadedBitmap);
        updateShaderMatrix();
        invalidateSelf();
    }

    public void setPlaceholder(BubbleData bubbleData) {
        shadedBitmap = null;
        items.clear();
        items.add(bubbleData);
        invalidateSelf();
    }

    // Crops the photo to fill the bounds
    public final void updateShaderMatrix() {
        if (shadedBitmap != null && !bounds.isEmpty()) {
            BitmapMatrixHelper matrixHelper = new BitmapMatrixHelper(bounds, 0.0f, 0);
            shadedBitmap.shader.setLocalMatrix(matrixHelper.createMatrix(ImageView.ScaleType.CENTER_CROP,
                    shadedBitmap.bitmap, BubbleRenderer.CircleShape.FULL_CIRCLE, false));
        }
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        bounds.set(rect);
        updateShaderMatrix();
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
