/*
 * Turns each page by up to 90 degrees about the edge it shares with its neighbour, so the pages
 * look like the outside of a cube.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 14: the pages are the outer walls of a cube that turns as they slide.
 */
public class CubeFlipTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        // The clamp stops the angle at ±90 degrees, so pages further away stay at a full quarter
        // turn.
        float clamped = Math.max(-1f, Math.min(1f, position));
        // A camera distance of 20 page widths keeps the 3D turn from distorting the page at large
        // angles.
        page.setCameraDistance(page.getWidth() * 20f);
        // A page left of centre turns about its right edge, and one on the right about its left
        // edge. At position -0.5 that is the right edge and -45 degrees.
        page.setPivotX(clamped < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() / 2f);
        page.setRotationY(90f * clamped);
    }
}
