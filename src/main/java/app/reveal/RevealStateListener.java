/*
 * Animator listener that keeps a ViewAnimator's enabled flag off from the start to the end of a
 * reveal, then resets the view's layer type to none.
 */
package app.reveal;

import android.animation.Animator;
import android.view.View;

public class RevealStateListener implements Animator.AnimatorListener {
    public final ViewAnimator manager;
    public final View view;

    public RevealStateListener(ViewAnimator manager, View view) {
        this.manager = manager;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        manager.enabled = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Setting enabled again lets revealShow and revealHide accept calls once more.
        manager.enabled = true;
        view.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
