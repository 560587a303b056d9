/*
 * Turns a page about its vertical centre line in 3D and hides it once it is a whole page away.
 */
package app.ui.pager.transform;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page-change animation 6: the page turns about its own vertical centre line like a revolving
 * door.
 */
public class TurnTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        page.setCameraDistance(page.getWidth() * 20f);
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
        // At position 0.5 the page has turned -45 degrees. The clamp stops the turn at ±90
        // degrees, where the page is edge on.
        page.setRotationY(-90f * Math.max(-1f, Math.min(1f, position)));
        // A page a whole page or more away is hidden, since it would be edge on.
        page.setAlpha(offset < 1f ? 1f : 0f);
    }
}
