/*
 * Draws an already laid-out view into an ARGB_8888 bitmap of the view's own size, writes it as a
 * PNG and returns the bitmap so a test can also inspect its pixels.
 */
package com.DaldaNex.V.X.MiniSocial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Renders views to PNG; needs @GraphicsMode(NATIVE) on the calling test. */
final class Screenshots {
    private Screenshots() {}

    /** Draws a view (normally the window's decor view) into a bitmap and writes it as PNG. */
    static Bitmap capture(View view, File png) throws Exception {
        // The view must have a non-zero width and height; createBitmap throws for zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Missing parent directories are created first; taking the absolute path makes a bare file
        // name still have a parent.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

}
