/*
 * Draws a list of bubble items into one shared bounding rectangle on a Canvas. draw walks the
 * items in list order and passes each to drawItem. drawItem paints a ShadedBitmap as a
 * shader-filled circle and a BubbleData as a coloured circle with its bitmap on top; other item
 * types draw nothing. Every item uses the same bounds and the same two Paint objects, so each draw
 * overwrites the shader or colour left by the one before. The icon padding is chosen once, at
 * construction, from the tablet resource flag.
 */
package app.chathead.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.DaldaNex.V.X.MiniSocial.R;

import java.util.List;

public class BubbleRenderer {
    public final RectF bounds;
    public final Paint paint;
    public final Paint borderPaint;
    public final List<Object> items;
    public final int iconPadding;

    public BubbleRenderer(RectF bounds, Paint paint, Paint borderPaint,
                          List<Object> items, Context context) {
        this.bounds = bounds;
        this.paint = paint;
        this.borderPaint = borderPaint;
        this.items = items;
        // Only filled bubbles use this padding, through BitmapMatrixHelper. The int cast drops any
        // fractional pixels from the dimension.
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            iconPadding = (int) context.getResources().getDimension(R.dimen.fab_margin);
        } else {
            iconPadding = (int) context.getResources().getDimension(R.dimen.fab_margin_different);
        }
        String s = "padding_for_icon_float_bubble_chat - " + iconPadding;
    }

    public void draw(Canvas canvas) {
        int size = items.size();
        // Items are drawn in list order into the same bounds, so later items paint over earlier
        // ones.
        for (int index = 0; index < size; index++) {
            Object item = items.get(index);

            CircleShape shape = advanceShape(index, size);

            drawItem(canvas, item);
        }
    }

    public final void drawItem(Canvas canvas, Object item) {
        // Check for ShadedBitmap first
        if (item instanceof ShadedBitmap) {
            ShadedBitmap shadedBitmap = (ShadedBitmap) item;
            // The shader supplies the image. The radius is half the bounds width, so the circle
            // spans the full width.
            paint.setShader(shadedBitmap.shader);
            canvas.drawCircle(
                bounds.centerX(),
                bounds.centerY(),
                bounds.width() / 2.0f,
                paint
            );
        } else if (item instanceof BubbleData) {
            // Then check for BubbleData
            BubbleData bubbleData = (BubbleData) item;
            if (bubbleData.isFilled()) {
                borderPaint.setColor(bubbleData.getColor());
                // Filled bubbles get a smaller disc of radius width/2.2. For example, 110 px wide
                // bounds give a radius of 50 px instead of 55 px.
                canvas.drawCircle(
                    bounds.centerX(),
                    bounds.centerY(),
                    (float) (bounds.width() / 2.2d),
                    borderPaint
                );

                // Create and apply circular matrix with padding
                BitmapMatrixHelper matrixHelper = new BitmapMatrixHelper(bounds, 0.0f, iconPadding);
                // The matrix is built from the bounds, 0 and iconPadding with centre-crop scaling,
                // and the bitmap is then drawn through it with no Paint.
                Matrix matrix = matrixHelper.createMatrix(
                    ImageView.ScaleType.CENTER_CROP,
                    bubbleData.getBitmap(),
                    CircleShape.FULL_CIRCLE,
                    true
                );

                canvas.drawBitmap(bubbleData.getBitmap(), matrix, null);
            } else {
                // Non-filled bubble (simple circle)
                borderPaint.setColor(bubbleData.getColor());
                canvas.drawCircle(
                    bounds.centerX(),
                    bounds.centerY(),
                    bounds.width() / 2.0f,
                    borderPaint
                );

                // Center the bitmap
                float centerX = bounds.width() / 2.0f - bubbleData.getBitmap().getWidth() / 2.0f;
                float centerY = bounds.height() / 2.0f - bubbleData.getBitmap().getHeight() / 2.0f;
                // The offsets above use only the bounds size, not bounds.left or bounds.top. For
                // 120x120 bounds and a 40x40 bitmap, both offsets are 60 - 20 = 40.
                Matrix matrix = new Matrix();
                matrix.postTranslate(centerX, centerY);
                canvas.drawBitmap(bubbleData.getBitmap(), matrix, null);
            }
        }
    }

    /**
     * Returns FULL_CIRCLE with its count set to the 1-based position, so index 2 gives count 3;
     * totalItems is not read. Enum constants are single instances, so every caller sees the last
     * count set.
     */
    public CircleShape advanceShape(int index, int totalItems) {
        int level = index + 1;  // Get current level (1-based index)
        return CircleShape.FULL_CIRCLE.setCount(level);  // Set and return level
    }

    /**
     * FULL_CIRCLE is the constant this renderer uses. Each constant carries one mutable count
     * shared by all users.
     */
    public enum CircleShape {
        QUARTER_CIRCLE,
        HALF_CIRCLE,
        FULL_CIRCLE;

        public int count;
        public int getCount() {
            return count;
        }
        public CircleShape setCount(int input) {
            this.count = input;
            return this;
        }
    }
}
