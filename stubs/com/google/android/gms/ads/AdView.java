// Stand-in for the Google Mobile Ads SDK (not served): the banner view. It fetches nothing: loadAd
// answers asynchronously on the main thread with a blank placeholder of the set size (onAdLoaded),
// so the app's show and hide code for the banner container runs. With noFill set (a test's own
// call) every load fails with "no fill" instead.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    // Set by destroy; a destroyed view answers no more loads.
    private boolean destroyed;
    public static boolean noFill;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (noFill) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
                }
                return;
            }
            // The blank placeholder: a plain light grey view of the ad size.
            removeAllViews();
            View placeholder = new View(getContext());
            placeholder.setBackgroundColor(Color.LTGRAY);
            float density = getResources().getDisplayMetrics().density;
            // The real AdView throws IllegalStateException if loadAd comes before the size and
            // unit ID are set; here a missing size just falls back.
            int width = adSize == null ? LayoutParams.MATCH_PARENT : (int) (adSize.width * density);
            int height = adSize == null ? LayoutParams.WRAP_CONTENT : (int) (adSize.height * density);
            addView(placeholder, new LayoutParams(width, height));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /**
     * Empty here; the real pause halts the banner's refreshes.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
