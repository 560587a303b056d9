package com.DaldaNex.V.X.MiniSocial.Utility.Animation.MiniRevalAnimation.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.reveal.animation.RevealParent;
import app.reveal.animation.ViewRevealManager;

/**
 * A FrameLayout whose direct children can be revealed in a circle (ViewAnimator.revealShow and
 * revealHide need the revealed view's parent to be one of these).
 */
public class RevealFrameLayout extends FrameLayout implements RevealParent {

    public final ViewRevealManager manager = new ViewRevealManager();

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ViewRevealManager getViewRevealManager() {
        return manager;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // A child being revealed by the manager is drawn inside its circle only
        int count = canvas.save();
        try {
            manager.transform(canvas, child);
            return super.drawChild(canvas, child, drawingTime);
        } finally {
            canvas.restoreToCount(count);
        }
    }
}
