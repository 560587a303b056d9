/*
 * Animator listener that, once an animation ends, sets hideTarget to GONE and drops layerTarget's
 * layer type to none; revealHide uses it to remove the box after a closing reveal.
 */
package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class HideOnEndListener extends AnimatorListenerAdapter {
    public final View hideTarget;
    public final View layerTarget;

    public HideOnEndListener(ViewAnimator manager, View hideTarget, View layerTarget) {
        this.hideTarget = hideTarget;
        this.layerTarget = layerTarget;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        hideTarget.setVisibility(View.GONE);
        layerTarget.setLayerType(View.LAYER_TYPE_NONE, null);
    }
}
