/*
 * Lets swiping between pages be switched off and makes page-change animations run for a fixed
 * duration. The constructor calls initScroller, which uses reflection to put a DurationScroller in
 * place of ViewPager's private mScroller. Every animated scroll the pager starts then goes through
 * that scroller's stored duration. The pagingEnabled flag gates touch interception, touch handling
 * and canScroll. When it is false the pager stays on its page unless changed from code.
 */
package com.DaldaNex.V.X.MiniSocial.MainCore.MultiViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {

    public boolean pagingEnabled = true;
    public DurationScroller scroller = null;



    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * Inisialisasi Scroller dan Duration
     */
    public final void initScroller() {
        try {
            // Reflection reaches ViewPager's private scroller field and any exception is
            // swallowed. When getDeclaredField fails, the scroller field keeps its null value, and
            // setScrollDuration needs it to be non-null.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);


            scroller = new DurationScroller(
                    getContext(),
                    new DecelerateInterpolator()
            );


            // set the new Scroller to the ViewPager
            scrollerField.set(this, scroller);
        } catch (Exception ignored) {

        }
    }






    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // With paging off, no child is reported as able to scroll by dx.
        return pagingEnabled && super.canScroll(v, checkV, dx, x, y);
    }

    public Boolean getPagingStatus() {
        return this.pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            return pagingEnabled && super.onInterceptTouchEvent(motionEvent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return super.onInterceptTouchEvent(motionEvent);
        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }



    /**
     * Setup durasi scroller
     */
    public void setScrollDuration(int duration) {
        // The new value takes effect on the next scroll, since DurationScroller reads its duration
        // field only when a scroll starts.
        scroller.setDuration(duration);
    }








    /**
     * Scroller kelas custom
     */
    public static class DurationScroller extends Scroller {

        /**
         * Milliseconds applied to every scroll, overriding whatever duration ViewPager passes. For
         * example, setScrollDuration(1000) makes each page change last one second.
         */
        public int duration = 500;

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use the configured one instead
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use the configured one instead
            super.startScroll(startX, startY, dx, dy, duration);
        }


        public void setDuration(int duration) {
            this.duration = duration;
        }
    }



}
