package app.reconnect.videocall;

import android.view.View;

import com.DaldaNex.V.X.MiniSocial.MainCore.MiniExternal.MiniLive.VideoCallActivity;

import j.d.f0.f.a;

/**
 * false fades out the WebView; true reloads the current page.
 */
public class VideoCallReconnectObserver extends a<Boolean> {

    public final VideoCallActivity activity;

    public VideoCallReconnectObserver(final VideoCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void c(Boolean pass) {
        String message = "CheckConnection() : onNext - " + pass;
        // A null value throws NullPointerException when unboxed here.
        if(!pass) {
            VideoCallActivity.getHandler(activity).post(() -> {
                activity.fadeOutWebView(true);
            });
        } else {
            VideoCallActivity.getHandler(activity).post(() -> {
                // Runs before the WebView check, so it happens even when there is no WebView.
                VideoCallActivity.getUrlHelper(activity).setState(0);
                if(VideoCallActivity.getWebView(activity) != null) {
                    VideoCallActivity.getAnimator(activity).animateViews(
                            VideoCallActivity.getSwipeRefresh(activity),
                            VideoCallActivity.getSwipeRefresh(activity),
                            300, 2.0, 2.0
                    );
                    // Two chained 150 ms delays: the refresh indicator shows at 150 ms and the
                    // reload starts at 300 ms.
                    VideoCallActivity.getProgressBar(activity).postDelayed(() -> {
                        VideoCallActivity.getSwipeRefresh(activity).setRefreshing(true);
                        VideoCallActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
                        VideoCallActivity.getWebView(activity).postDelayed(() -> {
                            // Checked again because the WebView may be gone once the delay ends.
                            if(VideoCallActivity.getWebView(activity) != null) {
                                VideoCallActivity.getWebView(activity).reload();

                                // Set only when the reload was actually issued.
                                activity.refreshPending = true;
                                VideoCallActivity.setLoadCount(activity, 0);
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
