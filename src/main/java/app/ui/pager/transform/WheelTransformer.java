/*
 * Cancels the slide and rotates each page about a point far below it, so the pages swing along an
 * arc.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 15: the pages sit on the rim of a wheel whose hub lies one page height
 * below their bottom edge.
 */
public class WheelTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        float clamped = Math.max(-1f, Math.min(1f, position));
        page.setPivotX(page.getWidth() / 2f);
        // Twice the height puts the pivot at the bottom edge plus one more page height.
        page.setPivotY(page.getHeight() * 2f);
        // Cancel the slide, the turn of the wheel moves the page instead
        page.setTranslationX(-clamped * page.getWidth());
        // At position 0.5 the page has swung 15 degrees round the hub; a whole page away it has
        // swung 30 degrees.
        page.setRotation(30f * clamped);
    }
}
