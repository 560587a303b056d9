/*
 * Runs a circular reveal by clipping rather than through the platform call. createRevealAnimator
 * returns a ValueAnimator that moves RevealParams.radius from the start to the end radius and
 * invalidates the target and its parent on each frame. While the animator runs, the params sit in
 * targets, keyed by view. The parent's drawing is expected to call transform for each child to
 * clip it to the current circle. The start and end listeners add and remove the entry, so a child
 * with no running reveal draws unclipped. LayerTypeListener can be added to the same animator to
 * switch the target's layer type for the run.
 */
package app.reveal.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Circular reveal drawn by the parent: while a child is revealed its parent clips it to a circle
 * whose radius the animator moves. RevealAnimations uses this only where the platform's own
 * circular reveal is missing or turned off with setRevealDisabled.
 */
public class ViewRevealManager {

    /**
     * Views with a running reveal, filled only between the animator's start and end callbacks and
     * read by transform during drawing. Entries are kept until the end callback removes them.
     */
    public final Map<View, RevealParams> targets = new HashMap<>();
    public boolean revealDisabled;

    public boolean isRevealDisabled() {
        return revealDisabled;
    }

    public void setRevealDisabled(boolean revealDisabled) {
        this.revealDisabled = revealDisabled;
    }

    public Animator createRevealAnimator(final RevealParams params) {
        ValueAnimator animator = ValueAnimator.ofFloat(params.startRadius, params.endRadius);
        // Each frame stores the new radius and redraws both the target and its parent, because the
        // clip is applied while the parent draws the child, not by the child itself.
        animator.addUpdateListener(animation -> {
            params.radius = (float) animation.getAnimatedValue();
            params.target.invalidate();
            if (params.target.getParent() instanceof View) {
                ((View) params.target.getParent()).invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The radius is reset on start, so a reused animator or params begins from the
                // first circle even before the first update arrives.
                params.radius = params.startRadius;
                targets.put(params.target, params);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel. Removing the entry and invalidating
                // once more lets the child draw in full afterwards, whatever radius was reached.
                targets.remove(params.target);
                params.target.invalidate();
            }
        });
        return animator;
    }

    /**
     * Clips the canvas to the child's reveal circle. Returns false when the child is not being
     * revealed, and the canvas is left as it was.
     */
    public boolean transform(Canvas canvas, View child) {
        RevealParams params = targets.get(child);
        if (params == null) {
            return false;
        }
        // The centre is in the target's own coordinates, so the child's left and top shift it onto
        // the parent canvas. For example, a child at left 100, top 50 with centre (20, 30) is
        // clipped around (120, 80).
        Path path = new Path();
        path.addCircle(child.getLeft() + params.centerX, child.getTop() + params.centerY, params.radius, Path.Direction.CW);
        // The clip stays on the canvas. The caller has to save before and restore after drawing
        // the child, or the children drawn later are clipped too.
        canvas.clipPath(path);
        return true;
    }

    /**
     * The circle of one reveal: its centre in the target's coordinates and its start and end
     * radius.
     */
    public static class RevealParams {
        public final View target;
        public final int centerX;
        public final int centerY;
        public final float startRadius;
        public final float endRadius;
        /**
         * Current radius, written by the update listener and read by transform.
         */
        public float radius;

        public RevealParams(View target, int centerX, int centerY, float startRadius, float endRadius) {
            this.target = target;
            this.centerX = centerX;
            this.centerY = centerY;
            this.startRadius = startRadius;
            this.endRadius = endRadius;
            this.radius = startRadius;
        }
    }

    /**
     * Gives the target the layer type while the reveal runs, then restores the one it had.
     */
    public static class LayerTypeListener extends AnimatorListenerAdapter {
        public final RevealParams params;
        public final int layerType;
        public int originalLayerType;

        public LayerTypeListener(RevealParams params, int layerType) {
            this.params = params;
            this.layerType = layerType;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // The layer type is read at start, not at construction, so whatever type the view has
            // when the run begins is the one restored.
            originalLayerType = params.target.getLayerType();
            params.target.setLayerType(layerType, null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            params.target.setLayerType(originalLayerType, null);
        }
    }
}
