/*
 * Builds circular reveal animators, using the platform reveal where it is available and otherwise
 * the parent's ViewRevealManager.
 */
package app.reveal.animation;

import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class RevealAnimations {
    /**
     * Fixed once at class load: true on Lollipop and later.
     */
    public static final boolean supportsCircularReveal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static Animator createReveal(final View view, int cx, int cy, float startRadius, float finishRadius) {
        // Defaults the requested layer type to software, which matters only on the manager path.
        return createRevealWithLayer(view, cx, cy, startRadius, finishRadius, View.LAYER_TYPE_SOFTWARE);
    }

    public static Animator createRevealWithLayer(View view, int cx, int cy, float startRadius, float finishRadius, int layerType) {
        // The view's direct parent must implement RevealParent, even when the platform reveal is
        // used.
        if (!(view.getParent() instanceof RevealParent))
            throw new IllegalArgumentException("Parent must be instance of RevealViewGroup");

        RevealParent revealContainer = (RevealParent) view.getParent();
        ViewRevealManager revealManager = revealContainer.getViewRevealManager();
        if (revealManager.isRevealDisabled() || !supportsCircularReveal) {
            ViewRevealManager.RevealParams params = new ViewRevealManager.RevealParams(view, cx, cy, startRadius, finishRadius);
            Animator reveal = revealManager.createRevealAnimator(params);
            // A layer listener is attached only when the requested type differs from the view's
            // current one. After ViewAnimator sets a hardware layer, the software default always
            // differs.
            if (layerType != view.getLayerType()) {
                ViewRevealManager.LayerTypeListener listener = new ViewRevealManager.LayerTypeListener(params, layerType);
                reveal.addListener(listener);
            }
            return reveal;
        } else {
            return ViewAnimationUtils.createCircularReveal(view, cx, cy, startRadius, finishRadius);
        }
    }
}
