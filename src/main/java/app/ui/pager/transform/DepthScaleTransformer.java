/*
 * Holds the page leaving to the left in place while shrinking and fading it, and resets the page
 * on the right to its plain state.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 12: the page leaving to the left sinks back in place, shrinking to 75% and
 * fading out, while the next one slides over it.
 */
public class DepthScaleTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Pages a whole page or more away are made fully transparent; their other properties stay
        // as last set.
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
        } else if (position < 0f) {
            // At position -0.5 the scale is 0.75 + 0.125 = 0.875 and the alpha 0.5. At -1 the page
            // reaches 75% and 0.
            float scale = 0.75f + 0.25f * (1f + position);
            page.setAlpha(1f + position);
            // Shifting the page right by as much as the pager moves it left keeps it on the spot,
            // so the next page slides over it.
            page.setTranslationX(-position * page.getWidth());
            page.setScaleX(scale);
            page.setScaleY(scale);
        } else {
            // The right page slides as usual
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        }
    }
}
