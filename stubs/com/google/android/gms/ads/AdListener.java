// Stand-in for the Google Mobile Ads SDK (not served): the ad event callbacks. Every callback is
// empty, so a listener overrides only the events it handles.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
