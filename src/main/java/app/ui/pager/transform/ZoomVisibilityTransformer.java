/*
 * Scales and fades pages near the centre and hides those a whole page away or more.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 7: the page zooms out to 85% as it slides and is hidden once it is a whole
 * page away.
 */
public class ZoomVisibilityTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position <= -1f || position >= 1f) {
            page.setVisibility(View.INVISIBLE);
            return;
        }
        // Visibility is restored on every call, or a page hidden while far away would stay hidden
        // when it comes back.
        page.setVisibility(View.VISIBLE);
        float offset = Math.abs(position);
        // The scale reaches its floor of 85% at offset 0.15. At offset 0.1 the scale is 0.9, which
        // gives alpha 0.5 + 0.05/0.15 × 0.5 ≈ 0.67.
        float scale = Math.max(0.85f, 1f - offset);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // The alpha follows the scale: 1 at the centre, 0.5 at 85%
        page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
    }
}
