/*
 * Cancels the slide and spins, shrinks and fades each page in place by its distance from the
 * centre.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 5: the pages stay in place and spin a full turn while shrinking, the new
 * one growing out of the old one.
 */
public class SpinPowerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position <= -1f || position >= 1f) {
            // Pages further away stay hidden behind the current one
            page.setAlpha(0f);
            return;
        }
        float offset = Math.abs(position);
        // Cancel the slide, so the page turns on the spot
        page.setTranslationX(-position * page.getWidth());
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
        // At position 0.25 the page has turned 90 degrees and shows at 75% size and opacity; at 0
        // it is upright and full size.
        page.setRotation(360f * position);
        page.setScaleX(1f - offset);
        page.setScaleY(1f - offset);
        page.setAlpha(1f - offset);
    }
}
