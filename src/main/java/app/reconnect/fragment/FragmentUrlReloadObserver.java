/*
 * Works like the fragment reconnect observer, but on a passing connectivity check it loads a fixed
 * URL instead of reloading the current page. The URL is set once at construction and reused on
 * every true result. A false result fades out the fragment's web view. On true, the work is posted
 * to the fragment's Handler in stages: an ad call through the host activity's autoTimer, a swipe
 * refresh animation, then the spinner and the load, after which the can-refresh flag is set and
 * the retry count is reset to 0.
 */
package app.reconnect.fragment;

import android.view.View;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Fragment.MainActivityFragment;

import io.reactivex.observers.DisposableObserver;

public class FragmentUrlReloadObserver extends DisposableObserver<Boolean> {

    public final MainActivityFragment fragment;
    /**
     * This is the address loaded each time the check passes; it never changes after construction.
     */
    public final String url;

    public FragmentUrlReloadObserver(final MainActivityFragment fragment, final String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onNext(Boolean pass) {
        String message = "CheckConnection() : onNext - " + pass;
        if(!pass) {
            MainActivityFragment.getHandler(fragment).post(() -> {
                fragment.fadeOutWebView(true);
            });
        } else {
            MainActivityFragment.getHandler(fragment).post(() -> {
                MainActivityFragment.getMainActivity(fragment).autoTimer.callAdMobAtSpecificNumber(0);
                // Without a web view, only the ad call runs, and the URL is not loaded.
                if(MainActivityFragment.getWebView(fragment) != null) {
                    MainActivityFragment.getAnimationHelper(fragment).revealHide(
                            MainActivityFragment.getSwipeRefresh(fragment),
                            MainActivityFragment.getSwipeRefresh(fragment),
                            300, 2.0, 2.3
                    );
                    // The spinner appears 150 ms after this task, and the URL loads another 150 ms
                    // later.
                    MainActivityFragment.getProgressBar(fragment).postDelayed(() -> {
                        MainActivityFragment.getSwipeRefresh(fragment).setRefreshing(true);
                        MainActivityFragment.getProgressBar(fragment).setVisibility(View.VISIBLE);
                        MainActivityFragment.getWebView(fragment).postDelayed(() -> {
                            // This is checked again because the web view may become null during
                            // the delays, in which case the URL is never loaded.
                            if(MainActivityFragment.getWebView(fragment) != null) {
                                MainActivityFragment.getWebView(fragment).loadUrl(url);

                                MainActivityFragment.setCanRefreshFlag(fragment, true);
                                MainActivityFragment.setLoadRetryCount(fragment, 0);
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
