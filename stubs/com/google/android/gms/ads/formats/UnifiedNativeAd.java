// Stand-in for the Google Mobile Ads SDK (not served): a native ad's assets. The stand-in only
// hands out blank placeholders, whose texts are empty.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    private String headline = "";
    private String body = "";
    private String callToAction = "";
    private String advertiser = "";

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    // Releases the ad; a destroyed ad has no texts left.
    public void destroy() {
        headline = "";
        body = "";
        callToAction = "";
        advertiser = "";
    }
}
