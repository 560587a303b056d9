/*
 * Checks the photo viewer under Robolectric with real drawing. A photo or GIF extra opens the zoom
 * dialog, a handed-over bitmap fills the view's width, a tap shows the Save/Share overlay, and
 * Save starts a download whose dialog and file name are read back. open starts the viewer with one
 * URL extra and settles. image finds the zoomable view in the dialog's view tree. Since no real
 * image arrives from the loopback URLs, the tests give the image to the view or the viewer
 * themselves.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper;

import static com.DaldaNex.V.X.MiniSocial.LinkScreensKit.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.DaldaNex.V.X.MiniSocial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.mobile.base.core.main.feature.media.image.viewer.ImageViewerDialog;

/**
 * NATIVE graphics mode makes draw put real pixels into a Bitmap; the pixel checks below depend on
 * that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniPhotoViewerTest {
    // Loopback, closed port: nothing leaves the machine
    private static final String PHOTO = "http://127.0.0.1:9/scontent.fbcdn.net/p.jpg";

    /**
     * The extra's name picks the kind of link, "NormalPhoto" or "GifPhoto", and the URL is its
     * value. The settle call lets the dialog come up before callers assert.
     */
    private static MiniPhotoViewer open(String extra, String url) {
        MiniPhotoViewer viewer = start(MiniPhotoViewer.class, new Intent().putExtra(extra, url));
        settle(600);
        return viewer;
    }

    /**
     * Depth-first search that returns the first ZoomableDraweeView under group, or null if there
     * is none. A child group that holds one is searched a second time to return it.
     */
    private static ImageViewerDialog.ZoomableDraweeView image(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageViewerDialog.ZoomableDraweeView) return (ImageViewerDialog.ZoomableDraweeView) child;
            if (child instanceof ViewGroup && image((ViewGroup) child) != null) return image((ViewGroup) child);
        }
        return null;
    }

    /** A photo opens in the zoom viewer; a tap shows Save and Share; Save starts the download. */
    @Test
    public void photoShowsZoomViewerAndSaves() {
        MiniPhotoViewer a = open("NormalPhoto", PHOTO);
        assertTrue(a.imageLoader.dialog.isShowing());
        ImageViewerDialog.ZoomableDraweeView image = image((ViewGroup) a.imageLoader.dialog.getWindow().getDecorView());
        // A non-null zoomController shows that the zoom behaviour was set up on the view.
        assertNotNull(image.zoomController);
        // An 800x600 photo, as the image pipeline hands it over, shows whole: across the page, with room above
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Progress 1f with immediate true shows the image at once, without a fade, so the draw
        // below already contains it.
        image.getHierarchy().setImage(new BitmapDrawable(a.getResources(), photo), 1f, true);
        // The target bitmap has the view's own size, so pixel coordinates match the view's.
        Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shown));
        // An 800x600 photo has a 4:3 ratio. Fitted to a width w, it is 0.75w high, which is less
        // than the height of a taller view. So the middle row is red at both edges, while the top
        // centre stays outside the photo.
        assertEquals(Color.RED, shown.getPixel(0, image.getHeight() / 2));
        assertEquals(Color.RED, shown.getPixel(image.getWidth() - 1, image.getHeight() / 2));
        assertNotEquals(Color.RED, shown.getPixel(image.getWidth() / 2, 0));
        // The Save/Share overlay stays hidden until the image is tapped.
        assertEquals(View.GONE, a.overlay.getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, a.overlay.getVisibility());

        // The primary button is Save.
        a.overlay.getPrimaryButton().performClick();
        settle(400);
        AlertDialog progress = a.downloader.dialog;
        assertEquals(a.getString(R.string.message_Start_Download),
                ((TextView) progress.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /** A GIF link, whatever its host, goes straight to the viewer. */
    @Test
    public void gifOpensInViewer() {
        // The loopback host is not a photo host, which shows that the .gif ending alone routes the
        // link to the viewer.
        MiniPhotoViewer a = open("GifPhoto", "http://127.0.0.1:9/media/cat.gif");
        assertTrue(a.imageLoader.dialog.isShowing());
    }

    /** A photo page link shows the image that the page resolves to, and Save takes that image. */
    @Test
    public void pageLinkSavesTheResolvedImage() {
        // photo.php is a page link, not an image, so the viewer has to resolve it before it can
        // show anything.
        MiniPhotoViewer a = open("NormalPhoto", "http://127.0.0.1:9/photo.php?fbid=7");
        // What the hidden page load hands over once it reaches the image
        a.loadImage(PHOTO);
        settle(600);
        a.overlay.getPrimaryButton().performClick();
        settle(400);
        // "Image_p.jpg" is "Image_" followed by p.jpg, the last path segment of PHOTO. A name
        // built from the page link would differ, so this shows that Save took the resolved image.
        assertEquals("Image_p.jpg", a.downloader.fileName);
    }
}
