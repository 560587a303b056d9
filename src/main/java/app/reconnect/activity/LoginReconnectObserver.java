/*
 * Handles the Boolean result of a connectivity check for a LoginActivity. On false, the web view
 * fades out; on true, an ad call is made with 0, the swipe refresh is animated and the page
 * reloads. Every step is posted to the activity's Handler, reached through LoginActivity's static
 * getters, so onNext can arrive on any thread. After reloading, it sets the activity's first-load
 * flag and resets its retry count to 0 through static setters.
 */
package app.reconnect.activity;

import android.view.View;

import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.LoginActivity;

import io.reactivex.observers.DisposableObserver;

public class LoginReconnectObserver extends DisposableObserver<Boolean> {

    public final LoginActivity activity;

    public LoginReconnectObserver(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Boolean pass) {
        String message = "CheckConnection() : onNext - " + pass;
        // With no connection, the only action is the fade-out; the retry count and flag are left
        // as they were.
        if(!pass) {
            LoginActivity.getHandler(activity).post(() -> {
                activity.fadeOutWebView(true);
            });
        } else {
            LoginActivity.getHandler(activity).post(() -> {
                LoginActivity.getAdManager(activity).callAdMobAtSpecificNumber(0);
                // Without a web view, only the ad call runs, and the animation, spinner and reload
                // are skipped.
                if(LoginActivity.getWebView(activity) != null) {
                    LoginActivity.getAnimationHelper(activity).revealHide(
                            LoginActivity.getSwipeRefresh(activity),
                            LoginActivity.getSwipeRefresh(activity),
                            300, 2.0, 2.0
                    );
                    // The spinner and progress bar show 150 ms after this task runs, and the
                    // reload starts 150 ms after that.
                    LoginActivity.getProgressBar(activity).postDelayed(() -> {
                        LoginActivity.getSwipeRefresh(activity).setRefreshing(true);
                        LoginActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
                        LoginActivity.getWebView(activity).postDelayed(() -> {
                            // The web view is checked again because it may have been cleared while
                            // the two delayed tasks waited.
                            if(LoginActivity.getWebView(activity) != null) {
                                LoginActivity.getWebView(activity).reload();

                                LoginActivity.setFirstLoad(activity, true);
                                LoginActivity.setRetryCount(activity, 0);
                            }
                        }, 150);
                    }, 150);
                }
            });
        }
    }

    @Override
    public void onError(Throwable t) {

    }

    @Override
    public void onComplete() {

    }
}
