/*
 * Stand-in for an outside swipe-back layout library that no registry serves: a small working
 * replacement with only the members the app calls.
 */
package com.DaldaNex.V.X.MiniSocial.Extras.MiniSwipeBack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lets the user drag the content (the first child) away in one direction. Released past half the
 * size, the content slides out and the listener hears onSwipeFinished(view, true); otherwise it
 * slides back and hears onSwipeFinished(view, false).
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int FROM_LEFT = 1;
    public static final int FROM_RIGHT = 2;
    public static final int FROM_TOP = 4;
    public static final int FROM_BOTTOM = 8;
    // Fraction of the size past which a release finishes the swipe
    public static final float ANCHOR = 0.5f;

    public int directionMode = FROM_LEFT;
    public boolean swipeFromEdge = false;
    public SwipeBackListener swipeBackListener;
    public final int touchSlop;
    public final int edgeSize;
    public float downX, downY;
    public boolean dragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    public void setDirectionMode(int directionMode) {
        this.directionMode = directionMode;
    }

    public void setSwipeFromEdge(boolean swipeFromEdge) {
        this.swipeFromEdge = swipeFromEdge;
    }

    public void setSwipeBackListener(SwipeBackListener swipeBackListener) {
        this.swipeBackListener = swipeBackListener;
    }

    public final boolean isHorizontal() {
        return directionMode == FROM_LEFT || directionMode == FROM_RIGHT;
    }

    public final int getSize() {
        return isHorizontal() ? getWidth() : getHeight();
    }

    // Distance moved in the swipe direction; negative when moving the other way
    public final float distance(MotionEvent event) {
        switch (directionMode) {
            case FROM_RIGHT:
                return downX - event.getX();
            case FROM_TOP:
                return event.getY() - downY;
            case FROM_BOTTOM:
                return downY - event.getY();
            default:
                return event.getX() - downX;
        }
    }

    public final boolean startsAtEdge() {
        switch (directionMode) {
            case FROM_RIGHT:
                return downX >= getWidth() - edgeSize;
            case FROM_TOP:
                return downY <= edgeSize;
            case FROM_BOTTOM:
                return downY >= getHeight() - edgeSize;
            default:
                return downX <= edgeSize;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float along = distance(event);
                float across = isHorizontal() ? Math.abs(event.getY() - downY) : Math.abs(event.getX() - downX);
                if (along > touchSlop && along > across && (!swipeFromEdge || startsAtEdge())) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging || getChildCount() == 0) {
            return super.onTouchEvent(event);
        }
        View content = getChildAt(0);
        float moved = Math.max(0, distance(event));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveContent(content, moved);
                if (swipeBackListener != null && getSize() > 0) {
                    float fraction = moved / getSize();
                    swipeBackListener.onSwipeChanged(content, fraction / ANCHOR, fraction);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                settle(content, getSize() > 0 && moved / getSize() >= ANCHOR);
                return true;
        }
        return true;
    }

    public final void moveContent(View content, float moved) {
        switch (directionMode) {
            case FROM_RIGHT:
                content.setTranslationX(-moved);
                break;
            case FROM_TOP:
                content.setTranslationY(moved);
                break;
            case FROM_BOTTOM:
                content.setTranslationY(-moved);
                break;
            default:
                content.setTranslationX(moved);
                break;
        }
    }

    /**
     * Slides the content out (finished) or back, then tells the listener.
     */
    public final void settle(View content, boolean finished) {
        float target = finished ? getSize() : 0;
        float x = 0, y = 0;
        switch (directionMode) {
            case FROM_RIGHT:
                x = -target;
                break;
            case FROM_TOP:
                y = target;
                break;
            case FROM_BOTTOM:
                y = -target;
                break;
            default:
                x = target;
                break;
        }
        content.animate().translationX(x).translationY(y).setDuration(200).withEndAction(() -> {
            if (swipeBackListener != null) {
                swipeBackListener.onSwipeFinished(content, finished);
            }
        }).start();
    }

    public interface SwipeBackListener {

        void onSwipeFinished(View view, boolean isEnd);

        void onSwipeChanged(View view, float fractionAnchor, float fractionScreen);
    }
}
