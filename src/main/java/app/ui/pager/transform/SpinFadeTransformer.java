/*
 * Rotates a page in its plane about its centre and fades it by its distance from the centre.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 4: the page turns a quarter turn and fades out as it slides out.
 */
public class SpinFadeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
        // The angle uses the unclamped position, so pages further away keep turning past 90
        // degrees. At 0.5 the page has turned 45 degrees and is half transparent.
        page.setRotation(90f * position);
        page.setAlpha(1f - offset);
    }
}
