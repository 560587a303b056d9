/*
 * Pairs a bitmap with the shader that BubbleRenderer paints as a circle; the scale type is fixed
 * at CENTER_CROP.
 */
package app.chathead.bubble;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.widget.ImageView;

public class ShadedBitmap {
    public Bitmap bitmap;
    public Shader shader;
    public final ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
}
