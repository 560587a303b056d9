/*
 * Turns a connectivity check's Boolean into UI work on a MessageOneActivity: false hides the web
 * view, and true reloads it behind a refresh animation. The activity's Handler, views and helpers
 * are fetched through MessageOneActivity's static getters, and all changes are posted to that
 * Handler so they run on its thread. After the reload, the public refreshPending field is set
 * directly, while the retry count goes back to 0 through a static setter.
 */
package app.reconnect.activity;

import android.view.View;

import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageOneActivity;

import io.reactivex.observers.DisposableObserver;

public class MessageOneReconnectObserver extends DisposableObserver<Boolean> {

    public final MessageOneActivity activity;

    public MessageOneReconnectObserver(final MessageOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Boolean pass) {
        String message = "CheckConnection() : onNext - " + pass;
        // When offline, only the hide call runs, and the reload state stays untouched.
        if(!pass) {
            MessageOneActivity.getHandler(activity).post(() -> {
                activity.hideWebViewAnimated(true);
            });
        } else {
            MessageOneActivity.getHandler(activity).post(() -> {
                MessageOneActivity.getContentHelper(activity).callAdMobAtSpecificNumber(0);
                // The ad call runs even when there is no web view, but the animation and reload
                // run only when one exists.
                if(MessageOneActivity.getWebView(activity) != null) {
                    MessageOneActivity.getAnimationHelper(activity).revealHide(
                            MessageOneActivity.getSwipeRefresh(activity),
                            MessageOneActivity.getSwipeRefresh(activity),
                            300, 2.0, 2.0
                    );
                    // The work is staged: 150 ms later, the spinner and progress bar appear, and
                    // 150 ms after that, the page reloads.
                    MessageOneActivity.getProgressBar(activity).postDelayed(() -> {
                        MessageOneActivity.getSwipeRefresh(activity).setRefreshing(true);
                        MessageOneActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
                        MessageOneActivity.getWebView(activity).postDelayed(() -> {
                            // The web view is re-read here because it may have become null during
                            // the 300 ms of delays.
                            if(MessageOneActivity.getWebView(activity) != null) {
                                MessageOneActivity.getWebView(activity).reload();

                                activity.refreshPending = true;
                                MessageOneActivity.setRetryCount(activity, 0);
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
