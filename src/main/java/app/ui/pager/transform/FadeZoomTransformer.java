/*
 * Fades a page and scales it up as its distance from the centre grows, while the pager's own slide
 * moves it.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 1: the page slides, fades out and grows toward the viewer as it leaves the
 * centre.
 */
public class FadeZoomTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        // The offset is capped at 1, so pages further away stay at alpha 0 and 130% size instead
        // of growing further.
        float offset = Math.min(Math.abs(position), 1f);
        // Half way out the page is 15% larger and half transparent
        page.setAlpha(1f - offset);
        page.setScaleX(1f + offset * 0.3f);
        page.setScaleY(1f + offset * 0.3f);
    }
}
