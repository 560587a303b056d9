/*
 * Listener for the fade-out of the first setup's content layout. When the fade ends it restyles
 * the setup screen through updateThemeAppearance, starts a 300 ms fade-in of the same layout and
 * drops its hardware layer.
 */
package app.mini.social.core.modules.intro.setup.view;

import android.animation.Animator;
import android.view.View;

import com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.FirstSetupView.FirstSetupClass;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Ends the fade-out of the first setup's content layer: the screen is restyled with the new
 * colours while it is hidden, then the layer fades back in.
 */
public class ContainerFadeOutListener implements Animator.AnimatorListener {

    public final FirstSetupClass activity;

    public ContainerFadeOutListener(FirstSetupClass activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The immediate pass applies the colours loaded before the fade and rebuilds the list.
        activity.updateThemeAppearance(false, 0);
        YoYo.with(Techniques.FadeIn).duration(300).playOn(activity.contentLayout);
        // The hardware layer was only needed while fading.
        activity.contentLayout.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * A cancelled fade-out does nothing here, so neither the restyle nor the fade-in runs.
     */
    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
