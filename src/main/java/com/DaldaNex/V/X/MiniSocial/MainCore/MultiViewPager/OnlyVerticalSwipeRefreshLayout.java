package com.DaldaNex.V.X.MiniSocial.MainCore.MultiViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Stops the refresh gesture from taking over sideways drags, so horizontal swipes reach the child
 * pager.
 */
public class OnlyVerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    public float lastMotionX; // track last x position
    public final int touchSlop; // touch slop threshold
    public boolean scrollLocked; // check if we're scrolling yet and if so is it horizontal

    public OnlyVerticalSwipeRefreshLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // get touch slop value
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // capture position and reset flag
                final MotionEvent e = MotionEvent.obtain(ev);
                this.lastMotionX = e.getX();
                this.scrollLocked = false;
            } break;

            case MotionEvent.ACTION_MOVE: {
                // check if we've moved beyond threshold
                final float xDif = Math.abs(ev.getX() - this.lastMotionX);
                // Once sideways drift exceeds the slop, the lock holds until the next ACTION_DOWN,
                // so later vertical movement in that gesture is never intercepted. With a slop of
                // 24px, a 30px drift locks it.
                if (this.scrollLocked || xDif > this.touchSlop) {
                    // assume horizontal scroll and stop intercepting
                    this.scrollLocked = true;
                    return false;
                }
            } break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
