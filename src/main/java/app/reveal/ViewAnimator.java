/*
 * Helpers that run view animations: builder-based animations from AnimationTypes, YoYo technique
 * plays, and circular reveals that show or hide a box. The two reveal methods share the enabled
 * flag. revealShow's animation clears it on start and sets it on end through RevealStateListener,
 * and both methods return early while it is cleared. Each reveal puts the view on a hardware layer
 * and moves the geometry work into a post. The listener attached to the animation later resets the
 * layer type.
 */
package app.reveal;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import animation.AnimationConfig;
import animation.AnimationTypes;
import app.reveal.animation.RevealAnimations;

public class ViewAnimator {
    // Cleared while a reveal animation is running
    public boolean enabled = true;


    public ViewAnimator(Context context) {
    }

    /**
     * No start call follows here; starting is left to the builder's autoStart(true) setting.
     */
    public void animateIn(View view, AnimationTypes.Type animator, int duration) {
        AnimationConfig.Builder builder = AnimationTypes.createBuilder();
        builder.interpolator(animator);
        builder.duration(duration);
        builder.autoStart(true);
        Animator animator2 = builder.createAnimator(view);
    }

    public void animateInVisible(View view, AnimationTypes.Type animator, int duration) {
        // The view is made visible before the animation is built, so the animation plays on a
        // shown view.
        view.setVisibility(View.VISIBLE);
        AnimationConfig.Builder builder = AnimationTypes.createBuilder();
        builder.interpolator(animator);
        builder.duration(duration);
        builder.autoStart(true);
        Animator animator2 = builder.createAnimator(view);
    }

    public void  revealShow(View commentBox, View revealView, int duration, double dX, double dY) {
        // Calls made while a revealShow animation runs are ignored rather than queued.
        if (!enabled)
            return;

        revealView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Posting defers the work until after the pending layout pass, so the measured and
        // laid-out sizes read below are filled in.
        revealView.post(() -> {
            final int x;
            try {
                // dX and dY divide the size to pick the reveal centre: a width of 1080 with dX 2
                // gives x = 540, and with dX 1 gives the right edge.
                x = (int) (revealView.getMeasuredWidth() / dX);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }
            final int y;
            try {
                y = (int) (revealView.getMeasuredHeight() / dY);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }

            try {
                // The end radius reaches the corner farthest from the centre: for a 1080 by 600
                // view with x = 540 and y = 600 it is hypot(540, 600), about 807.
                Animator anim = RevealAnimations.createReveal(revealView, x, y,
                        0, (float) Math.hypot(Math.max(x, revealView.getWidth() - x),
                                Math.max(y, revealView.getHeight() - y)));
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.setDuration(duration);
                anim.addListener(new RevealStateListener(this, revealView));

                // The box is shown only after the animator has been built, so a failure in
                // createReveal leaves it hidden.
                commentBox.setVisibility(View.VISIBLE);
                anim.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        });
    }

    public void  revealHide(View commentBox, View revealView, int duration, double dX, double dY) {
        if (!enabled)
            return;

        revealView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        revealView.post(() -> {
            final int x;
            try {
                x = (int) (revealView.getMeasuredWidth() / dX);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }
            final int y;
            try {
                y = (int) (revealView.getMeasuredHeight() / dY);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            }

            try {
                // Runs the reveal backwards, from the farthest-corner radius down to zero, and
                // HideOnEndListener then sets commentBox to GONE. That listener does not touch
                // enabled, so a running hide does not block other calls.
                Animator anim = RevealAnimations.createReveal(revealView, x, y,
                        (float) Math.hypot(Math.max(x, revealView.getWidth() - x),
                                Math.max(y, revealView.getHeight() - y)), 0);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.setDuration(duration);
                anim.addListener(new HideOnEndListener(this, commentBox, revealView));

                anim.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        });
    }

    public void  playTechniqueThenHide(View view, Techniques techniques, int duration, int goneOrInvisible) {
        YoYo.with(techniques).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // goneOrInvisible is passed straight to setVisibility, so it should be View.GONE
                // or View.INVISIBLE; it is applied only when the technique ends.
                view.setVisibility(goneOrInvisible);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).duration(duration).playOn(view);
    }

    public void  playTechnique(View view, Techniques techniques, int durationMillis) {
        YoYo.with(techniques).duration(durationMillis).playOn(view);
    }

    public void  showAndPlayTechnique(View view, Techniques techniques, int duration) {
        view.setVisibility(View.VISIBLE);
        YoYo.with(techniques).duration(duration).playOn(view);
    }
}
