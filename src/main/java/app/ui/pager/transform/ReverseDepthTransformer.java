/*
 * Lets the left page slide untouched and holds the right page in place behind it, shrunk and faded
 * by its distance.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 11: the page on the left slides normally; the page on the right waits
 * behind, growing and fading in.
 */
public class ReverseDepthTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
        } else if (position <= 0f) {
            // The left page slides as usual
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The right page stays in place behind and grows from 75%
            float scale = 0.75f + 0.25f * (1f - position);
            page.setAlpha(1f - position);
            // Shifting left by the pager's own offset holds the page on the spot behind the page
            // that is leaving.
            page.setTranslationX(-position * page.getWidth());
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
