/*
 * Reacts to the end of an animation on the offline screen by posting delayed work on the
 * activity's handler. With launchHome set, it finishes the activity's task affinity and starts
 * ActivityHandler with a custom transition. Otherwise it fades the main layout back in and allows
 * a retry.
 */
package app.ui.offline;

import android.animation.Animator;
import android.content.Intent;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.R;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem.NoInternetConnectionActivity;
import com.daimajia.androidanimations.library.Techniques;

public class OfflineAnimationListener implements Animator.AnimatorListener {
    public final NoInternetConnectionActivity activity;
    /**
     * A Boolean that is unboxed in onAnimationEnd, so it must not be null.
     */
    public final Boolean launchHome;

    public OfflineAnimationListener(NoInternetConnectionActivity activity, Boolean launchHome) {
        this.activity = activity;
        this.launchHome = launchHome;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (launchHome) {
            // The delay is 300 ms, since postDelayed takes milliseconds.
            activity.handler.postDelayed(() -> {
                activity.finishAffinity();
                Intent getOutIn = new Intent(activity, ActivityHandler.class);
                activity.startActivity(getOutIn);
                activity.overridePendingTransition(R.anim.activity_in_enter, R.anim.activity_in_exit);
            }, 300);
        } else {
            activity.handler.postDelayed(() -> {
                activity.animationHelper
                        .showAndPlayTechnique(activity.mainLayout, Techniques.FadeIn, 300);
                // retryAllowed becomes true only inside the delayed task, 300 ms after the
                // animation ends.
                activity.retryAllowed = true;
            }, 300);
        }

    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
