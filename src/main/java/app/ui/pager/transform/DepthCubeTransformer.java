/*
 * Same cube turn as the outward cube, with scale and alpha also falling as the page leaves the
 * centre.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 10: the pages are the outer walls of a cube that also sinks back and
 * darkens as it turns.
 */
public class DepthCubeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        float clamped = Math.max(-1f, Math.min(1f, position));
        // offset is 0 at the centre and 1 a page away. At 0.5 the page is at 90% size and 70%
        // opacity; one page away it is at 80% and 40%.
        float offset = Math.abs(clamped);
        page.setCameraDistance(page.getWidth() * 20f);
        page.setPivotX(clamped < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() / 2f);
        page.setRotationY(90f * clamped);
        page.setScaleX(1f - offset * 0.2f);
        page.setScaleY(1f - offset * 0.2f);
        page.setAlpha(1f - offset * 0.6f);
    }
}
