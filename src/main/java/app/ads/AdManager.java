/*
 * Decides when to request and show AdMob interstitial, banner and native ads, using counters and
 * timestamps kept in AppPreferences plus the static initialized flag that the Mobile Ads
 * initialization callback sets. The constructor reads the unit ids from string resources, creates
 * six InterstitialAd objects, attaches one shared listener and assigns their unit ids. Full-screen
 * requests go through loadFullScreenAd, which records the requested position in
 * fullScreenPosition; the shared listener reads that field when a load finishes to pick which
 * interstitial to show and which to retry. Every request carries consent extras derived from
 * ConsentManager's static flags, and the gated entry points refuse to load until initMobileAds has
 * completed.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.Productivity.MiniPare.NativeTempaltes.NativeAdsTemplateView;
import com.daimajia.androidanimations.library.Techniques;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import app.navigation.AppPreferences;
import app.navigation.UiHelper;
import app.reveal.ViewAnimator;

public class AdManager {

    /**
     * Static, so one SDK initialization enables every AdManager instance; it is set to true only
     * in the initMobileAds callback and never reset here.
     */
    public static boolean initialized;

    /**
     * Static and overwritten by createInterstitials on each construction, so all instances share
     * the ids read by the most recently built one; each position id is paired with the
     * interstitial field of the same suffix in setAdUnitIds.
     */
    public static String defaultUnitId = "", unitIdPos1 = "", unitIdPos2 = "", unitIdPos3 = "", unitIdPos4 = "", unitIdPos5 = "";
    public static String nativeUnitId = "";
    /**
     * One interstitial per placement; loadFullScreenAd maps positions 1 to 5 to the numbered
     * fields and any other value to interstitialDefault.
     */
    public InterstitialAd interstitialPos5, interstitialDefault, interstitialPos1, interstitialPos2, interstitialPos3, interstitialPos4;
    public AdLoader nativeLoader;
    public AppPreferences prefs;
    public ViewAnimator nativeHelper;
    public AdLoader.Builder nativeLoaderBuilder;
    /**
     * Position of the most recent full-screen request; fullScreenListener reads it to choose which
     * interstitial to show or retry, so a newer request overrides an older one that is still
     * loading.
     */
    public int fullScreenPosition = 0;
    /**
     * Consecutive full-screen load failures, shared by all positions; reset to 0 on a successful
     * load and limited to 4 retries in onAdFailedToLoad.
     */
    public int failedLoadCount = 0;
    public final Context context;

    public AdManager(Context context) {
        this.context = context;
        // createInterstitials must run first because it builds prefs, the interstitial objects and
        // the unit id strings that the next two calls dereference; fullScreenListener is a field
        // initializer, so it already exists at this point.
        createInterstitials();
        setAdListeners();
        setAdUnitIds();
    }

    /**
     * Requests a full-screen ad once timerOut minutes have passed since the time stored under
     * preference; for example, timerOut 30 gives a window of 30*1000*60 = 1,800,000 ms. A
     * successful check also resets OnRefreshCountAd to 1, so the count-based path starts over
     * after a timed ad.
     */
    public void callAdWithTimer(String preference, int timerOut, int pos) {
        if ((prefs.getLong(preference) < System.currentTimeMillis() - (timerOut * 1000 * 60)) && initialized) {
            loadFullScreenAd(pos);
            prefs.saveInt("OnRefreshCountAd", 1);
            // The timestamp is saved even when loadFullScreenAd declines because RateAppUsage is
            // below 7.
            prefs.saveLong(preference, System.currentTimeMillis());
        } else {
            final String msg = "CallAdWithTimer: " + UiHelper.formatDuration(prefs.getLong(preference) - (System.currentTimeMillis() - (timerOut * 1000 * 60)));
            // While the timer has not expired, a pending service restart in MainActivity sends the
            // call through the count-based path, which advances its counter.
            if (MainActivity.needsServiceRestart) {
                callAdMobAtSpecificNumber(pos);
            }
        }
    }

    /**
     * Counts calls in OnRefreshCountAd and requests an ad once it reaches 7. After a reset to 1,
     * calls move it 1→2 up to 6→7 and the next call loads, so one ad per seven calls; the counter
     * keeps growing while initialized is false, so the first call after initialization can load at
     * once.
     */
    public void callAdMobAtSpecificNumber(int pos) {
        if (prefs.getInt("OnRefreshCountAd") >= 7 && initialized) {
            loadFullScreenAd(pos);
            prefs.saveInt("OnRefreshCountAd", 1);
        } else {
            String msg = "CallAdMobAtSpecificNumber: " + prefs.getInt("OnRefreshCountAd");
            prefs.saveInt("OnRefreshCountAd", 0 + prefs.getInt("OnRefreshCountAd") + 1);
        }
    }

    /**
     * Same scheme with a threshold of 3 in OnRefreshCountAdMedium: from 1 the calls go 1→2, 2→3,
     * and the third call loads an ad and resets it to 1.
     */
    public void callAdMobAtSpecificNumberMedium(int pos) {
        if (prefs.getInt("OnRefreshCountAdMedium") >= 3 && initialized) {
            loadFullScreenAd(pos);
            prefs.saveInt("OnRefreshCountAdMedium", 1);
        } else {
            String msg = "CallAdMobAtSpecificNumberMedium: " + prefs.getInt("OnRefreshCountAdMedium");
            prefs.saveInt("OnRefreshCountAdMedium", 0 + prefs.getInt("OnRefreshCountAdMedium") + 1);
        }
    }

    /**
     * Reads the native counter without advancing it, unlike initNativeTemplateAd, which both tests
     * and updates it.
     */
    public boolean canShowNativeAd() {
        return prefs.getInt("OnNativeAdLoadedTimer") >= 3 && initialized;
    }

    /**
     * Builds a request with rdp set to 1 and, only for an EU user who chose non-personalized ads,
     * npa set to 1, then loads it into the given banner; it checks neither initialized nor
     * RateAppUsage, so initBannerView does that gating.
     */
    public final void loadBannerRequest(AdView mBannerAdView) {
        AdRequest.Builder builder = new AdRequest.Builder();
        Bundle extras = new Bundle();
        extras.putInt("rdp", 1);
        final String msg = "BannerAd = User is from EU - " + ConsentManager.userFromEU + " Show Non PersonalizedAd - " + ConsentManager.showNonPersonalizedAds;
        if (ConsentManager.userFromEU) {
            if (ConsentManager.showNonPersonalizedAds) {
                extras.putString("npa", "1");
            }
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        AdRequest request = builder.build();
        // Load the Ad banner view.
        mBannerAdView.loadAd(request);
    }

    /**
     * Only requests; the matching interstitial is shown later by fullScreenListener.onAdLoaded.
     * Nothing happens unless RateAppUsage is at least 7 and the SDK is initialized.
     */
    public final void loadFullScreenAd(int pos) {
        if (prefs.getLong("RateAppUsage") >= 7 && initialized) {
            // Stored before loading because the listener shared by all six interstitials uses it
            // to know which one to show and retry.
            fullScreenPosition = pos;
            AdRequest.Builder builder = new AdRequest.Builder();
            Bundle extras = new Bundle();
            extras.putInt("rdp", 1);
            final String msg = "FullScreenAd = User is from EU - " + ConsentManager.userFromEU + " Show Non PersonalizedAd - " + ConsentManager.showNonPersonalizedAds;
            if (ConsentManager.userFromEU) {
                if (ConsentManager.showNonPersonalizedAds) {
                    extras.putString("npa", "1");
                }
            }
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            AdRequest request = builder.build();
            // Position 5 uses interstitialPos5, 1 to 4 their matching fields, and any other value,
            // such as 0, the default unit.
            switch (pos) {
                default:
                    interstitialDefault.loadAd(request);
                    break;
                case 5:
                    interstitialPos5.loadAd(request);
                    break;
                case 4:
                    interstitialPos4.loadAd(request);
                    break;
                case 3:
                    interstitialPos3.loadAd(request);
                    break;
                case 2:
                    interstitialPos2.loadAd(request);
                    break;
                case 1:
                    interstitialPos1.loadAd(request);
                    break;
            }
            final String msg2 = "RequestNewFullScreenAd() - " + pos;
        }
    }

    public final void setAdUnitIds() {
        // A fresh native builder for the native unit id; initNativeTemplateAd configures and
        // builds it later.
        nativeLoaderBuilder = new AdLoader.Builder(context, nativeUnitId);
        interstitialPos5.setAdUnitId(unitIdPos5);
        interstitialDefault.setAdUnitId(defaultUnitId);
        interstitialPos1.setAdUnitId(unitIdPos1);
        interstitialPos2.setAdUnitId(unitIdPos2);
        interstitialPos3.setAdUnitId(unitIdPos3);
        interstitialPos4.setAdUnitId(unitIdPos4);
    }

    /**
     * The banner container stays INVISIBLE until a load succeeds; onAdLoaded zooms it in, while a
     * close or failure zooms it out.
     */
    public void initBannerView(AdView adView, final View bannerView, boolean showAd) {
        if (showAd) {
            if (prefs.getLong("RateAppUsage") >= 7 && initialized) {
                bannerView.setVisibility(View.INVISIBLE);
                // Loading finishes asynchronously, so the listener set just below still receives
                // this request's callbacks.
                loadBannerRequest(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {
                        if (bannerView.getVisibility() == View.VISIBLE) {
                            nativeHelper.playTechniqueThenHide(bannerView, Techniques.ZoomOut, 500, View.INVISIBLE);
                        }
                        // Each close requests a fresh banner, so the view keeps cycling through
                        // new ads.
                        loadBannerRequest(adView);
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        final String msg = "initBannerView() - mBannerAdView: onAdFailedToLoad: - " + loadAdError;
                        if (bannerView.getVisibility() == View.VISIBLE) {
                            nativeHelper.playTechniqueThenHide(bannerView, Techniques.ZoomOut, 500, View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        // The visibility check avoids replaying the zoom-in when a refreshed
                        // banner loads into an already visible view.
                        if (bannerView.getVisibility() != View.VISIBLE) {
                            nativeHelper.showAndPlayTechnique(bannerView, Techniques.ZoomIn, 500);
                            final String msg2 = "initBannerView() - mBannerAdView: Size: " + adView.getHeight();
                        }
                    }
                });
            } else {
                bannerView.setVisibility(View.INVISIBLE);
            }
        } else {
            bannerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from both consent callbacks, so the SDK starts whether or not consent information
     * could be fetched; the flag flips only when the SDK reports completion.
     */
    public void initMobileAds(final String toSetFrom) {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(context, initializationStatus -> {
            initialized = true;
            final String msg2 = "MobileAds.CalledFromWhere() - " + toSetFrom;
        });
    }

    /**
     * Requires showAd, RateAppUsage of at least 7 and initialized, and otherwise returns without
     * touching the counter. Inside, OnNativeAdLoadedTimer works like the medium counter: below 3
     * it is incremented, at 3 or more a request is sent and it resets to 1.
     */
    public void initNativeTemplateAd(final NativeAdsTemplateView nativeView, boolean showAd) {
        if (showAd && prefs.getLong("RateAppUsage") >= 7 && initialized) {
            if (prefs.getInt("OnNativeAdLoadedTimer") >= 3 && initialized) {
                nativeLoaderBuilder.withAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        final String msg = "initNativeTemplateAd() - onAdFailedToLoad() - " + loadAdError;
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
                // Handles a loaded ad: it is placed in nativeView and faded in only when
                // nativeLoader is not still loading further ads.
                nativeLoaderBuilder.forUnifiedNativeAd(unifiedNativeAd -> {
                    if (nativeLoader == null || !nativeLoader.isLoading()) {
                        nativeView.setNativeAd(unifiedNativeAd);
                        nativeHelper.showAndPlayTechnique(nativeView, Techniques.FadeInDown, 300);
                        final String msg = "onUnifiedNativeAdLoaded() - getBody() " + unifiedNativeAd.getBody();
                        final String msg2 = "onUnifiedNativeAdLoaded() - getAdvertiser() " + unifiedNativeAd.getAdvertiser();
                        final String msg3 = "onUnifiedNativeAdLoaded() - getCallToAction() " + unifiedNativeAd.getCallToAction();
                        final String msg4 = "onUnifiedNativeAdLoaded() - getHeadline() " + unifiedNativeAd.getHeadline();
                    }
                    // isDestroyed exists only from API 17, hence the version check; the cast
                    // requires the constructor's context to be an Activity, and an ad arriving
                    // after that Activity is destroyed is released from the view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (((Activity) context).isDestroyed()) {
                            nativeView.destroyNativeAd();
                        }
                    }
                });
                // Assigned before loadAd so the handler above can query this loader's loading
                // state.
                nativeLoader = nativeLoaderBuilder.build();
                Bundle extras = new Bundle();
                extras.putInt("rdp", 1);
                if (ConsentManager.userFromEU && ConsentManager.showNonPersonalizedAds) {
                    extras.putString("npa", "1");
                }
                nativeLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
                // Reset to 1, so the next two calls only increment and the third following call
                // sends the next request.
                prefs.saveInt("OnNativeAdLoadedTimer", 1);
            } else {
                String msg = "initNativeTemplateAd() - " + prefs.getInt("OnNativeAdLoadedTimer");
                prefs.saveInt("OnNativeAdLoadedTimer", 0 + prefs.getInt("OnNativeAdLoadedTimer") + 1);
            }
        }
    }

    /**
     * Besides creating the interstitials, it sets up prefs and nativeHelper, which the other
     * methods rely on, and loads every unit id from string resources into the static fields.
     */
    public final void createInterstitials() {
        new UiHelper(context);
        nativeHelper = new ViewAnimator(context);
        prefs = new AppPreferences(context);
        context.getString(2131886199);
        context.getString(2131886251);

        unitIdPos5 = context.getString(2131886197);
        defaultUnitId = context.getString(2131886198);
        unitIdPos1 = context.getString(2131886196);
        unitIdPos2 = context.getString(2131886193);
        unitIdPos3 = context.getString(2131886195);
        unitIdPos4 = context.getString(2131886194);
        nativeUnitId = context.getString(2131886250);

        interstitialPos5 = new InterstitialAd(context);
        interstitialDefault = new InterstitialAd(context);
        interstitialPos1 = new InterstitialAd(context);
        interstitialPos2 = new InterstitialAd(context);
        interstitialPos3 = new InterstitialAd(context);
        interstitialPos4 = new InterstitialAd(context);
    }

    /**
     * One listener shared by all six interstitials; it cannot tell which one fired, so it relies
     * on fullScreenPosition.
     */
    public final AdListener fullScreenListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            final String msg = "onAdLoaded() mPositionFullAD: " + fullScreenPosition;
            // Shows the ad as soon as it loads, choosing the interstitial with the same position
            // mapping as loadFullScreenAd.
            switch (fullScreenPosition) {
                default:
                    interstitialDefault.show();
                    break;
                case 5:
                    interstitialPos5.show();
                    break;
                case 4:
                    interstitialPos4.show();
                    break;
                case 3:
                    interstitialPos3.show();
                    break;
                case 2:
                    interstitialPos2.show();
                    break;
                case 1:
                    interstitialPos1.show();
                    break;
            }
            failedLoadCount = 0;
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            final String msg = "AdMob: onAdFailedToLoad - " + loadAdError;
            // Retry up to four times.
            if (failedLoadCount < 4) {
                // Example: failures with the count at 0, 1, 2 and 3 each retry, giving four
                // retries; the fifth failure stops, and because the count only resets on a
                // successful load, later failures at any position also stop retrying until one
                // load succeeds.
                loadFullScreenAd(fullScreenPosition);
                failedLoadCount += 1;
            }
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdOpened() {
        }
    };

    /**
     * Must run after createInterstitials has created the six objects.
     */
    public final void setAdListeners() {
        interstitialPos5.setAdListener(fullScreenListener);
        interstitialDefault.setAdListener(fullScreenListener);
        interstitialPos2.setAdListener(fullScreenListener);
        interstitialPos1.setAdListener(fullScreenListener);
        interstitialPos3.setAdListener(fullScreenListener);
        interstitialPos4.setAdListener(fullScreenListener);
    }
}
