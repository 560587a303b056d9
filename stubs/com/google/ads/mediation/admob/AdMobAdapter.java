// Stand-in for the Google Mobile Ads SDK (not served): the AdMob mediation adapter. The app uses
// the class only as the key of its extras bundle in AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
