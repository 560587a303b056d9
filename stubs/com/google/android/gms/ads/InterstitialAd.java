// Stand-in for the Google Mobile Ads SDK (not served): a full-screen ad. No ad is fetched or shown:
// loadAd answers asynchronously on the main thread with a blank placeholder (onAdLoaded), and show()
// of a loaded placeholder opens and closes it at once (onAdOpened, onAdClosed), so the app's own
// gates and show code run. With noFill set (a test's own call) every load fails with "no fill".
// The requests and shows are kept so the app's gates can be seen.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    public static boolean noFill;
    public final List<AdRequest> requests = new ArrayList<>();
    public int shows;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No unit ID check here; the real loadAd throws IllegalStateException when setAdUnitId was not
     * called first.
     */
    public void loadAd(AdRequest request) {
        requests.add(request);
        handler.post(() -> {
            loaded = !noFill;
            if (adListener != null && noFill) {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            } else if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    // A placeholder is shown only once, like a real interstitial.
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shows++;
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}
