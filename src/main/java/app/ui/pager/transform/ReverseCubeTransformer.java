/*
 * Turns the pages about their shared edges in the direction opposite to the outward cube, so they
 * look like the inside walls of a cube.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 9: the pages are the inner walls of a cube, seen from inside as it turns.
 */
public class ReverseCubeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        float clamped = Math.max(-1f, Math.min(1f, position));
        page.setCameraDistance(page.getWidth() * 20f);
        // The page turns about the edge it shares with its neighbour
        page.setPivotX(clamped < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() / 2f);
        // The negative factor turns the walls toward the viewer. At position 0.5 the page has
        // turned -45 degrees.
        page.setRotationY(-90f * clamped);
        // Pages a whole page or more away are hidden, so their full turn never shows.
        page.setAlpha(Math.abs(position) < 1f ? 1f : 0f);
    }
}
