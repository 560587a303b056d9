/*
 * Reacts to a connectivity check result for a MessageActivity: false hides the web view, and true
 * makes an ad call with 0, animates the swipe refresh and reloads the page. The Handler and views
 * come from MessageActivity's static getters, and every change is posted to that Handler. Once the
 * reload is issued, refreshPending is set on the activity and the retry count is reset to 0, so
 * the activity's load handling starts over.
 */
package app.reconnect.activity;

import android.view.View;

import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MessageActivity;

import io.reactivex.observers.DisposableObserver;

public class MessageReconnectObserver extends DisposableObserver<Boolean> {

    public final MessageActivity activity;

    public MessageReconnectObserver(final MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Boolean pass) {
        String message = "CheckConnection() : onNext - " + pass;
        // False means there is no connection; only the web view is hidden.
        if(!pass) {
            MessageActivity.getHandler(activity).post(() -> {
                activity.hideWebViewAnimated(true);
            });
        } else {
            MessageActivity.getHandler(activity).post(() -> {
                MessageActivity.getContentHelper(activity).callAdMobAtSpecificNumber(0);
                // If there is no web view, the ad call still happens, but nothing is animated or
                // reloaded.
                if(MessageActivity.getWebView(activity) != null) {
                    MessageActivity.getAnimationHelper(activity).revealHide(
                            MessageActivity.getSwipeRefresh(activity),
                            MessageActivity.getSwipeRefresh(activity),
                            300, 2.0, 2.0
                    );
                    // After the first 150 ms delay, the spinner and progress bar appear; a second
                    // 150 ms delay then leads to the reload.
                    MessageActivity.getProgressBar(activity).postDelayed(() -> {
                        MessageActivity.getSwipeRefresh(activity).setRefreshing(true);
                        MessageActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
                        MessageActivity.getWebView(activity).postDelayed(() -> {
                            // This is rechecked because the web view can be set to null while the
                            // delayed tasks wait.
                            if(MessageActivity.getWebView(activity) != null) {
                                MessageActivity.getWebView(activity).reload();

                                activity.refreshPending = true;
                                MessageActivity.setRetryCount(activity, 0);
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
