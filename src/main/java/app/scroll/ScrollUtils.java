/*
 * Static helpers for deciding whether a touch can be handed to a scrollable view. The four
 * canScroll methods ask the view only when the touch falls inside its on-screen rectangle;
 * otherwise they return the caller's fallback value unchanged. findScrollableChild locates the
 * view to ask within a layout.
 */
package app.scroll;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

public class ScrollUtils {

    /**
     * Direction 1 means down or right and -1 means up or left, in all four methods.
     */
    public static boolean canScrollDown(View view, float touchX, float touchY, boolean canScrollDown) {
        if (view != null && isTouchInsideView(view, touchX, touchY)) {
            canScrollDown = view.canScrollVertically(1);
        }
        return canScrollDown;
    }

    public static boolean canScrollRight(View view, float touchX, float touchY, boolean canScrollRight) {
        if (view != null && isTouchInsideView(view, touchX, touchY)) {
            canScrollRight = view.canScrollHorizontally(1);
        }
        return canScrollRight;
    }

    public static boolean canScrollLeft(View view, float touchX, float touchY, boolean canScrollLeft) {
        if (view != null && isTouchInsideView(view, touchX, touchY)) {
            canScrollLeft = view.canScrollHorizontally(-1);
        }
        return canScrollLeft;
    }

    public static boolean canScrollUp(View view, float touchX, float touchY, boolean canScrollUp) {
        if (view != null && isTouchInsideView(view, touchX, touchY)) {
            canScrollUp = view.canScrollVertically(-1);
        }
        return canScrollUp;
    }

    /**
     * touchX and touchY must be in the same global coordinates that getGlobalVisibleRect fills,
     * and they are truncated to whole pixels.
     */
    public static boolean isTouchInsideView(View view, float touchX, float touchY) {
        Rect hitRect = new Rect();
        view.getGlobalVisibleRect(hitRect);
        return hitRect.contains((int) touchX, (int) touchY);
    }

    /**
     * Depth-first search over visible children in child order. A scrollable child is returned
     * before its own children are searched, an invisible child hides its whole subtree, and null
     * means none was found.
     */
    public static View findScrollableChild(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                if (isScrollable(child)) {
                    return child;
                }
                if (child instanceof ViewGroup) {
                    View scrollableChild = findScrollableChild((ViewGroup) child);
                    if (scrollableChild != null) {
                        return scrollableChild;
                    }
                }
            }
        }
        return null;
    }

    /**
     * WebView and ViewPager count as scrollable along with the list and scroll containers.
     */
    public static boolean isScrollable(View view) {
        return view instanceof ScrollView ||
                view instanceof HorizontalScrollView ||
                view instanceof NestedScrollView ||
                view instanceof AbsListView ||
                view instanceof RecyclerView ||
                view instanceof ViewPager ||
                view instanceof WebView;
    }
}
