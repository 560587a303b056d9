/*
 * Rotates and shrinks a page about its centre while the pager's own slide moves it.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 3: the page spins half a turn and shrinks as it slides out.
 */
public class SpinZoomTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        // The offset caps at 1, so the scale never drops below 0.5, while the rotation below keeps
        // growing with the unclamped position.
        float offset = Math.min(Math.abs(position), 1f);
        // A page one width away has turned 180 degrees and shrunk to half its size
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
        page.setRotation(180f * position);
        page.setScaleX(1f - offset * 0.5f);
        page.setScaleY(1f - offset * 0.5f);
    }
}
