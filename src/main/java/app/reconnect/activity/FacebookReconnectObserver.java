/*
 * Acts on the Boolean result of a connectivity check delivered through RxJava: false hides the web
 * view, and true makes an ad call, animates the swipe refresh and reloads the page. Each UI step
 * is posted to the Handler held by the FacebookUrlHandler, so onNext may be called from a
 * background thread. After the reload, the handler's refreshPending flag is set and its
 * resourceLoadCount is reset to 0.
 */
package app.reconnect.activity;

import android.view.View;

import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.FacebookUrlHandler;

import io.reactivex.observers.DisposableObserver;

public class FacebookReconnectObserver extends DisposableObserver<Boolean> {

    /**
     * This is shared state: the observer reads and writes the handler's public view fields
     * directly instead of keeping its own.
     */
    public final FacebookUrlHandler handler;

    public FacebookReconnectObserver(final FacebookUrlHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onNext(Boolean pass) {
        String message = "CheckConnection() : onNext - " + pass;
        // False means no connection, so the web view is only hidden and nothing reloads.
        if(!pass) {
            handler.handler.post(() -> {
                handler.hideWebViewAnimated(true);
            });
        } else {
            handler.handler.post(() -> {
                handler.contentHelper.callAdMobAtSpecificNumber(0);
                // Without a web view, the ad call above still runs, but the animation and the
                // reload are skipped.
                if(handler.webView != null) {
                    handler.animationHelper.revealHide(
                            handler.swipeRefresh,
                            handler.swipeRefresh,
                            300, 2.0, 2.0
                    );
                    // There are two chained 150 ms delays: the spinner and progress bar appear 150
                    // ms after this task runs, and the reload follows 150 ms later, 300 ms in all.
                    handler.progressBar.postDelayed(() -> {
                        handler.swipeRefresh.setRefreshing(true);
                        handler.progressBar.setVisibility(View.VISIBLE);
                        handler.webView.postDelayed(() -> {
                            // The web view is checked again because the field can become null
                            // during the delays.
                            if(handler.webView != null) {
                                handler.webView.reload();

                                handler.refreshPending = true;
                                handler.resourceLoadCount = 0;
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
