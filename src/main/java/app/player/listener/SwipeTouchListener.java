/*
 * Turns raw touch events into a tap or a single-axis swipe for subclasses. onTouch keeps state
 * across one gesture. A DOWN records the start point, MOVE events lock the gesture to one axis
 * once it travels more than 100 pixels, and UP reports either a tap or the end of the swipe.
 */
package app.player.listener;

import android.view.MotionEvent;
import android.view.View;

public abstract class SwipeTouchListener implements View.OnTouchListener {

    public enum SwipeDirection {
        LEFT,
        RIGHT,
        UP,
        DOWN
    }

    public float startX, startY;
    public float gestureX, gestureY;
    /**
     * 0 means no axis chosen yet, 1 horizontal and 2 vertical; it is reset on every DOWN and after
     * a swipe ends.
     */
    public int gestureMode;
    private static final float SWIPE_THRESHOLD = 100;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                gestureMode = 0;
                break;
            case MotionEvent.ACTION_UP:
                if (gestureMode == 0) {
                    onTap();
                } else {
                    onSwipeEnd();
                    gestureMode = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // After the lock, distance is measured from where the swipe was recognised.
                // Example: DOWN at x 50 and MOVE to 170 gives 120, which starts a RIGHT swipe with
                // gestureX 170. A MOVE to 200 then reports RIGHT 30, and one to 150 reports LEFT
                // 20.
                float deltaX = gestureMode == 0 ? event.getX() - startX : event.getX() - gestureX;
                float deltaY = gestureMode == 0 ? event.getY() - startY : event.getY() - gestureY;
                // Horizontal is tested first, so a diagonal move past the threshold on both axes
                // becomes horizontal.
                if (gestureMode == 0 && Math.abs(deltaX) > SWIPE_THRESHOLD) {
                    gestureMode = 1;
                    gestureX = event.getX();
                    gestureY = event.getY();
                    if (deltaX > 0) {
                        onSwipeStarted(SwipeDirection.RIGHT);
                    } else {
                        onSwipeStarted(SwipeDirection.LEFT);
                    }
                } else if (gestureMode == 0 && Math.abs(deltaY) > SWIPE_THRESHOLD) {
                    gestureMode = 2;
                    gestureX = event.getX();
                    gestureY = event.getY();
                    if (deltaY > 0) {
                        onSwipeStarted(SwipeDirection.DOWN);
                    } else {
                        onSwipeStarted(SwipeDirection.UP);
                    }
                } else if (gestureMode == 1) {
                    if (deltaX > 0) {
                        onSwiping(SwipeDirection.RIGHT, deltaX);
                    } else {
                        onSwiping(SwipeDirection.LEFT, -deltaX);
                    }
                } else if (gestureMode == 2) {
                    if (deltaY > 0) {
                        onSwiping(SwipeDirection.DOWN, deltaY);
                    } else {
                        onSwiping(SwipeDirection.UP, -deltaY);
                    }
                }
                break;
        }
        // Consuming every event, DOWN included, keeps the MOVE and UP events of the gesture coming
        // to this listener.
        return true;
    }

    public abstract void onSwipeEnd();

    public abstract void onSwipeStarted(SwipeDirection direction);

    public abstract void onTap();

    public abstract void onSwiping(SwipeDirection direction, float xy);
}
