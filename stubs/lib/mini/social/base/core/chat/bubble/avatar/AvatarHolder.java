/*
 * Part of the chat-head framework stand-in (an outside chat-heads library that no registry
 * serves): a small working replacement with only the members the app calls.
 */
package lib.mini.social.base.core.chat.bubble.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Rect;
import android.graphics.Shader;
import android.widget.ImageView;

import app.chathead.bubble.BitmapMatrixHelper;
import app.chathead.bubble.BubbleData;
import app.chathead.bubble.BubbleRenderer;
import app.chathead.bubble.ShadedBitmap;
import app.main.base.shared.modules.feature.chathead.drawable.BubbleDrawable;

/**
 * A user's round avatar: a photo cropped into a circle, or, without one, the placeholder bubble of
 * a BubbleData. Both are drawn by BubbleRenderer, as in the BubbleDrawable that it extends.
 */
public class AvatarHolder extends BubbleDrawable {
    public ShadedBitmap shadedBitmap;

    public AvatarHolder(Context context) {
        super(context);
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
        setBubbleData(bubbleData);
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
        updateShaderMatrix();
    }
}
