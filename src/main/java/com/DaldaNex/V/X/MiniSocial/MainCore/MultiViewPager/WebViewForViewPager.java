/*
 * Provides a WebView for pager pages that takes part in nested scrolling, keeps a parent
 * SwipeRefreshLayout from firing while the page is dragged, and toggles a fragment's tabs.
 * onTouchEvent disables the refresh layout on press and move and offers each vertical move to the
 * nested-scrolling parent before the WebView scrolls. It re-enables the layout on release or
 * cancel. onOverScrolled shows the tabs and, at an edge, sets the layout's enabled state from
 * isSwipeRefreshEnableOrDisable. setFragment must be called before the first touch or over-scroll,
 * since both use fragment without a null check.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MultiViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Fragment.MainActivityFragment;

public class WebViewForViewPager extends WebView implements NestedScrollingChild {

    /**
     * Optional; onScrollChanged forwards each scroll change to it only when it is non-null.
     */
    public ScrollChangedListener scrollListener;
    public MainActivityFragment fragment;

    public interface ScrollChangedListener {
        void onWebScrolled(WebView w, int l, int t, int oldl, int oldt);
    }

    public void setOnScrollChangedCallback(ScrollChangedListener callback) {
        this.scrollListener = callback;
    }


    /**
     * Created by initChildHelper in each constructor; every nested-scrolling method of this class
     * delegates to it.
     */
    public NestedScrollingChildHelper childHelper;

    /**
     * Reused output arrays for the helper's dispatch calls. Index 1 holds the vertical window
     * offset or the consumed distance from the last dispatch.
     */
    public final int[] scrollOffset = new int[2];
    public final int[] scrollConsumed = new int[2];
    /**
     * Total vertical shift the nested parent has applied during the current gesture. It is reset
     * to zero on ACTION_DOWN and added to every event, so the WebView sees coordinates as if the
     * view had not moved.
     */
    public int nestedOffsetY;
    /**
     * Raw y of the previous event, corrected by the parent's offset, used to compute the delta of
     * each move.
     */
    public int lastTouchY;

    /**
     * Only onOverScrolled reads this flag; release and cancel re-enable the refresh layout
     * regardless of it.
     */
    public boolean isSwipeRefreshEnableOrDisable = true;





    public WebViewForViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildHelper();
    }

    public WebViewForViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildHelper();
    }



    /**
     * Does nothing unless the direct parent is a SwipeRefreshLayout; further ancestors are not
     * searched.
     */
    private void setSwipeRefreshEnableOrDisableInside(boolean enableOrDisable) {
        ViewParent parent = getParent();
        if (parent instanceof SwipeRefreshLayout) {
            SwipeRefreshLayout layout = (SwipeRefreshLayout) parent;
            if (enableOrDisable) layout.setEnabled(true);
            else layout.setEnabled(false);
        }
    }




    public final void initChildHelper() {
        this.childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }


    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return this.childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return this.childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return this.childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return this.childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return this.childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return this.childHelper.isNestedScrollingEnabled();
    }

    @Override
    public void onOverScrolled(int l, int t, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(l, t, clampedX, clampedY);

        // Show the tabs again whenever the WebView over-scrolls
        fragment.setTabsVisible(true);

        if (clampedX || clampedY) {
            // WebView has been over-scrolled to left,
            // right, top or bottom edges
            ViewParent parent = getParent();
            if (parent instanceof SwipeRefreshLayout) {
                if (isSwipeRefreshEnableOrDisable) ((SwipeRefreshLayout) parent).setEnabled(true);
                else ((SwipeRefreshLayout) parent).setEnabled(false);
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null) {
            scrollListener.onWebScrolled(this, l, t, oldl, oldt);
        }
    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = false;

        int actionMasked = event.getActionMasked();

        if (actionMasked == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // y is captured before the offset is applied, so deltas use raw coordinates while super
        // receives the shifted event.
        int y = (int) event.getY();
        event.offsetLocation(0, nestedOffsetY);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                setSwipeRefreshEnableOrDisableInside(false);

                fragment.setTabsVisible(false);

                returnValue = super.onTouchEvent(event);

                lastTouchY = y;
                break;



            case MotionEvent.ACTION_MOVE:
                setSwipeRefreshEnableOrDisableInside(false);

                // Positive when the finger moves up: lastTouchY 300 and y 280 give deltaY 20.
                int deltaY = lastTouchY - y;

                int oldY = getScrollY();

                this.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);

                // The parent gets first claim on the move. The part it consumes is removed from
                // deltaY, and its window shift is undone on the event and added to nestedOffsetY.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    event.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                returnValue = super.onTouchEvent(event);

                lastTouchY = y - scrollOffset[1];

                // A downward drag. With oldY 10 and deltaY -25, newScrollY clamps at 0 and
                // dyUnconsumed is -25 - (0 - 10) = -15. The value 0 - (-15) = 15 is passed as
                // consumed and -15 as unconsumed.
                if (deltaY < 0) {
                    int newScrollY = Math.max(0, oldY + deltaY);
                    int dyUnconsumed = deltaY - (newScrollY - oldY);
                    if (dispatchNestedScroll(0, newScrollY - dyUnconsumed, 0, dyUnconsumed, scrollOffset)) {
                        event.offsetLocation(0, scrollOffset[1]);
                        nestedOffsetY += scrollOffset[1];
                        lastTouchY -= scrollOffset[1];
                    }

                }


                break;


            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setSwipeRefreshEnableOrDisableInside(true);

                returnValue = super.onTouchEvent(event);

                // Ends the nested scroll that each move started with startNestedScroll.
                stopNestedScroll();

                break;

        }


        return returnValue;
    }





    public void setSwipeRefreshEnableOrDisable(boolean enableOrDisable) {
        this.isSwipeRefreshEnableOrDisable = enableOrDisable;
    }

    public void setFragment(MainActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        this.childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return this.childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        this.childHelper.stopNestedScroll();
    }
}
