/*
 * Holds final references to one bubble's bitmap, colour and filled flag, which
 * BubbleRenderer.drawItem reads to choose how the bubble is drawn.
 */
package app.chathead.bubble;

import android.graphics.Bitmap;

public class BubbleData {
    public final Bitmap bitmap;
    public final int color;
    public final boolean filled;

    public BubbleData(Bitmap bitmap, int color, boolean filled) {
        this.bitmap = bitmap;
        this.color = color;
        this.filled = filled;
    }

    public int getColor() {
        return color;
    }

    public boolean isFilled() {
        return filled;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
