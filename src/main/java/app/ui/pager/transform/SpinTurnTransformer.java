/*
 * Cancels the slide and combines a flip about the Y axis with an in-plane tilt, hiding the page
 * once it is halfway over.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 16: the page flips over its vertical centre line while turning; the back
 * of the card is never shown.
 */
public class SpinTurnTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        // The clamp holds pages more than a page away at a full half flip, where they are hidden
        // anyway.
        float clamped = Math.max(-1f, Math.min(1f, position));
        page.setCameraDistance(page.getWidth() * 20f);
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
        // Cancel the slide, so the page flips in place
        page.setTranslationX(-clamped * page.getWidth());
        // At position 0.25 the page has flipped 45 degrees about the Y axis and tilted 5 degrees
        // in its plane.
        page.setRotationY(180f * clamped);
        page.setRotation(20f * clamped);
        // Past half a flip the page shows its back, so it is hidden
        page.setAlpha(Math.abs(clamped) < 0.5f ? 1f : 0f);
    }
}
