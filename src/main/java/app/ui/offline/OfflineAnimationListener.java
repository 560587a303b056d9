package app.ui.offline;

import android.animation.Animator;
import android.content.Intent;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem.NoInternetConnectionActivity;
import com.DaldaNex.V.X.MiniSocial.Utility.Tools.InternetProblem.NoInternetConnectionActivity$ConnectionCheck$CheckCallback$ResultTask;
import com.daimajia.androidanimations.library.Techniques;

/**
 * Runs after the offline screen's animation ends, then acts after a 300 ms delay.
 */
public class OfflineAnimationListener implements Animator.AnimatorListener {
    public final NoInternetConnectionActivity$ConnectionCheck$CheckCallback$ResultTask activity;
    public final Boolean launchHome;

    public OfflineAnimationListener(NoInternetConnectionActivity$ConnectionCheck$CheckCallback$ResultTask activity, Boolean launchHome) {
        this.activity = activity;
        this.launchHome = launchHome;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // launchHome is a boxed Boolean, so a null value throws NullPointerException on unboxing.
        if (launchHome) {
            NoInternetConnectionActivity.getHandler(activity.innerOwner.middleOwner.host).postDelayed(() -> {
                // Finishing the affinity stack first keeps back navigation from returning to the
                // offline screen.
                activity.innerOwner.middleOwner.host.finishAffinity();
                Intent getOutIn = new Intent(activity.innerOwner.middleOwner.host, ActivityHandler.class);
                activity.innerOwner.middleOwner.host.startActivity(getOutIn);
                // This must follow startActivity to apply to that transition.
                activity.innerOwner.middleOwner.host.overridePendingTransition(2130772014, 2130772018);
            }, 300);
        } else {
            NoInternetConnectionActivity.getHandler(activity.innerOwner.middleOwner.host).postDelayed(() -> {
                NoInternetConnectionActivity.getAnimationHelper(activity.innerOwner.middleOwner.host)
                        .playAnimation(NoInternetConnectionActivity.getMainLayout(activity.innerOwner.middleOwner.host), Techniques.FadeIn, 300);
                // Retry is re-enabled only once the fade-in of the main layout has started.
                NoInternetConnectionActivity.setRetryAllowed(activity.innerOwner.middleOwner.host, true);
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
