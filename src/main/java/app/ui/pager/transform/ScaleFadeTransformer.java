/*
 * Shrinks a page and lowers its opacity in proportion to its distance from the centre, capped at
 * one page.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 2: the page slides, shrinks to 80% and fades to half opacity as it leaves
 * the centre.
 */
public class ScaleFadeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        // One page away the page is at 80% size and alpha 0.5; halfway it is at 90% and 0.75.
        float scale = 1f - offset * 0.2f;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - offset * 0.5f);
    }
}
