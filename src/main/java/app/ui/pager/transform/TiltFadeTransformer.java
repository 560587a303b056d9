/*
 * Tilts a page about the middle of its bottom edge and fades it, both in proportion to its
 * distance from the centre, clamped at one page.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 13: the page tilts about its bottom centre by up to 15 degrees and fades
 * to 30% as it slides out.
 */
public class TiltFadeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        float clamped = Math.max(-1f, Math.min(1f, position));
        page.setPivotX(page.getWidth() / 2f);
        // With the pivot on the bottom edge, the top of the page swings further than the bottom.
        page.setPivotY(page.getHeight());
        page.setRotation(15f * clamped);
        // Halfway out the page is tilted 7.5 degrees and at 65% opacity.
        page.setAlpha(1f - Math.abs(clamped) * 0.7f);
    }
}
