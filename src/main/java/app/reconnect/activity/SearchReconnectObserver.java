/*
 * Handles a connectivity check's Boolean for a SearchActivity. On false, the web view fades out;
 * on true, it calls the download helper's ad method with 0, animates the swipe refresh and
 * reloads. All of this runs through the activity's public handler and view fields, posted to that
 * Handler. After the reload, refreshPending is set and loadCount is reset to 0.
 */
package app.reconnect.activity;

import android.view.View;

import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.SearchActivity;

import io.reactivex.observers.DisposableObserver;

public class SearchReconnectObserver extends DisposableObserver<Boolean> {

    public final SearchActivity activity;

    public SearchReconnectObserver(final SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Boolean pass) {
        String message = "CheckConnection() : onNext - " + pass;
        // When offline, only the fade-out runs, and loadCount and refreshPending are left
        // unchanged.
        if(!pass) {
            activity.handler.post(() -> {
                activity.fadeOutWebView(true);
            });
        } else {
            activity.handler.post(() -> {
                activity.downloadHelper.callAdMobAtSpecificNumber(0);
                // Without a web view, only the ad call happens.
                if(activity.webView != null) {
                    activity.animationHelper.revealHide(
                            activity.swipeRefresh,
                            activity.swipeRefresh,
                            300, 2.0, 2.0
                    );
                    // The spinner shows 150 ms after this task, and the reload comes 150 ms later.
                    activity.progressBar.postDelayed(() -> {
                        activity.swipeRefresh.setRefreshing(true);
                        activity.progressBar.setVisibility(View.VISIBLE);
                        activity.webView.postDelayed(() -> {
                            // The web view is checked again in case it became null during the
                            // delays.
                            if(activity.webView != null) {
                                activity.webView.reload();

                                activity.refreshPending = true;
                                activity.loadCount = 0;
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
