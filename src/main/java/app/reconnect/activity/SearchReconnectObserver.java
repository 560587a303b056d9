package app.reconnect.activity;

import android.view.View;

import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.SearchActivity;

import j.d.f0.f.a;

/**
 * false fades out the WebView; true reloads the current page.
 */
public class SearchReconnectObserver extends a<Boolean> {

    public final SearchActivity activity;

    public SearchReconnectObserver(final SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void c(Boolean pass) {
        String message = "CheckConnection() : onNext - " + pass;
        // A null value throws NullPointerException when unboxed here.
        if(!pass) {
            SearchActivity.getHandler(activity).post(() -> {
                activity.fadeOutWebView(true);
            });
        } else {
            SearchActivity.getHandler(activity).post(() -> {
                // Runs before the WebView check, so it happens even without a WebView.
                SearchActivity.getDownloadHelper(activity).setState(0);
                if(SearchActivity.getWebView(activity) != null) {
                    SearchActivity.getAnimationHelper(activity).animateViews(
                            SearchActivity.getSwipeRefresh(activity),
                            SearchActivity.getSwipeRefresh(activity),
                            300, 2.0, 2.0
                    );
                    // Two chained 150 ms delays: the refresh indicator shows at 150 ms and the
                    // reload starts at 300 ms.
                    SearchActivity.getProgressBar(activity).postDelayed(() -> {
                        SearchActivity.getSwipeRefresh(activity).setRefreshing(true);
                        SearchActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
                        SearchActivity.getWebView(activity).postDelayed(() -> {
                            // Checked again because the WebView may be gone once the delay ends.
                            if(SearchActivity.getWebView(activity) != null) {
                                SearchActivity.getWebView(activity).reload();

                                // Set only when the reload was actually issued.
                                activity.refreshPending = true;
                                SearchActivity.setLoadCount(activity, 0);
                            }
                        }, 150);
                    }, 150);
                }
            });
        }
    }

    @Override
    public void a(Throwable t) {

    }

    @Override
    public void b() {

    }
}
