/*
 * A ViewPager that leaves multi-finger gestures to its pages. It never intercepts an event that
 * has more than one pointer, and it swallows IllegalArgumentException from the base touch handling
 * so the event counts as not handled instead of crashing. The pager remembers the last
 * disallow-intercept request so dispatch can lift that flag briefly for multi-pointer events. A
 * page listener keeps swipeEnabled true only while scrolling is idle.
 */
package com.DaldaNex.V.X.MiniSocial.Utility.Personalization.ImageHelper.MiniImageViewAllOne;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class MultiTouchViewPager extends ViewPager {

    /**
     * swipeEnabled is written only by the page listener. disallowIntercept mirrors the last value
     * passed to requestDisallowInterceptTouchEvent.
     */
    public boolean swipeEnabled = true, disallowIntercept;

    public MultiTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        addPageListener();
    }

    public boolean getSwipeEnabled() {
        return swipeEnabled;
    }

    public final void addPageListener() {
        addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // During dragging or settling this flag is false, and it turns true again once the
                // pager is idle.
                swipeEnabled = state == ViewPager.SCROLL_STATE_IDLE;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // The pager clears the flag for the length of one dispatch and then sets it again, so the
        // child's earlier request to keep its events still holds once the event has passed.
        if (event.getPointerCount() > 1 && disallowIntercept) {
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(event);
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With two or more pointers the pager never steals the gesture, which leaves pinch
        // handling to the page.
        if (event.getPointerCount() > 1) return false;

        try {
            // MotionEvent pointer lookups throw IllegalArgumentException when a pointer index is
            // out of range. Here that exception is reported as "not intercepted".
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }



    /**
     * The value is recorded before it is passed on, so dispatchTouchEvent knows whether a child
     * has asked the pager not to intercept.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        disallowIntercept = b;
        super.requestDisallowInterceptTouchEvent(b);
    }
}
