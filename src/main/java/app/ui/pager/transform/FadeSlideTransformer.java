/*
 * Cancels the pager's slide and cross-fades the two pages by their distance from the centre.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 8: the pages do not move; the old one fades out while the new one fades
 * in.
 */
public class FadeSlideTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        // A page a whole page or more away is made transparent, and its translation is left as it
        // was.
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
            return;
        }
        // Cancel the slide and cross-fade
        page.setTranslationX(-position * page.getWidth());
        // At position 0.25 the page shows at 75% opacity; at 0.5 both pages are half transparent.
        page.setAlpha(1f - Math.abs(position));
    }
}
