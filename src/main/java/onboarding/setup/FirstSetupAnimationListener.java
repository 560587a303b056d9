/*
 * Animator callback for the first setup screen that acts only when the card's fade-out ends; the
 * start, cancel and repeat callbacks do nothing.
 */
package onboarding.setup;

import android.animation.Animator;
import android.view.View;

import com.DaldaNex.V.X.MiniSocial.Extras.AppIntro.FirstSetupView.FirstSetupClass;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Ends the fade-out of the first setup's theme card: the card fades back in and the restyle is
 * over, so the next colour or theme pick may restyle the screen again.
 */
public class FirstSetupAnimationListener implements Animator.AnimatorListener {

    /**
     * The screen whose card and flag this listener changes; the screen stays referenced for as
     * long as the animator holds this listener.
     */
    public final FirstSetupClass activity;

    public FirstSetupAnimationListener(FirstSetupClass activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        YoYo.with(Techniques.FadeIn).duration(300).playOn(activity.themeCard);
        // Resets the card to no layer type once the fade-in has been started.
        activity.themeCard.setLayerType(View.LAYER_TYPE_NONE, null);
        // Cleared last, after the fade-in has begun, so a new restyle cannot start while the card
        // is still hidden.
        activity.themeChangePending = false;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
