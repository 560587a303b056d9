/*
 * Robolectric tests of AdManager's pacing as the main, search and auto-login screens drive it:
 * timed interstitials, loads gated by counters, retries after no fill, consent extras on requests,
 * banner container visibility and the native-ad counter. Every test starts from MainScreen.reset
 * with the usage counter at 7. tearDown switches the no-fill flags of the ad classes off again, so
 * later tests get fills. Loads and shows are read from the requests and shows fields of the ad
 * objects.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.AutoLoginPackage.AutoLogin;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.MiniSocial.MainCore.MainPackage.Activities.SpecialSearchActivity;
import com.DaldaNex.V.X.MiniSocial.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.navigation.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final AppPreferences prefs = MainScreen.prefs();

    @Before
    public void setUp() {
        MainScreen.reset();
        // Usage 7 is the value the counter test shows loads need; at 6 the counters request
        // nothing.
        prefs.saveLong("RateAppUsage", 7);
    }

    @After
    public void tearDown() {
        // These are static flags, so if left on they would make every later test's loads fail.
        InterstitialAd.noFill = false;
        AdView.noFill = false;
    }

    private static Intent intentFor(Class<?> screen) {
        // ActivityLauncher.launchActivity(screen, ..., "", "", ...) as the app's callers send it
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("", "");
    }

    @Test
    public void mainScreenResumeShowsTheTimedInterstitialAtMostEveryTenMinutes() {
        // setup runs create, start and resume, so the screen's first resume happens here.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intentFor(MainActivity.class)).setup();
        MainScreen.await(() -> AdManager.initialized);
        InterstitialAd ad = main.get().autoTimer.interstitialDefault;

        // A pause and resume after setup is what brings the timed interstitial on screen.
        main.pause().resume();
        MainScreen.await(() -> ad.shows == 1);
        assertEquals(1, prefs.getInt("OnRefreshCountAd"));
        assertTrue(prefs.getLong("PareMachineTime") > 0);

        // A resume right after the show falls inside the ten minutes, so no second request goes
        // out; one second of idling gives time for a request that should not be sent to appear.
        main.pause().resume();
        MainScreen.idle(1000);
        assertEquals(1, ad.requests.size());
    }

    @Test
    public void countersLoadOnTheSeventhAndThirdCallOnlyOnceUsageReachesSeven() {
        MainActivity main = MainScreen.start();
        AdManager ads = main.autoTimer;
        // Both counters start at 1 and usage at 6, below the threshold, so the six calls with 3
        // and the three calls with 2 request no ad.
        prefs.saveInt("OnRefreshCountAd", 1);
        prefs.saveInt("OnRefreshCountAdMedium", 1);
        prefs.saveLong("RateAppUsage", 6);
        for (int i = 0; i < 6; i++) ads.callAdMobAtSpecificNumber(3);
        ads.callAdMobAtSpecificNumberMedium(2);
        ads.callAdMobAtSpecificNumberMedium(2);
        ads.callAdMobAtSpecificNumberMedium(2);
        assertTrue(ads.interstitialPos2.requests.isEmpty());
        prefs.saveLong("RateAppUsage", 7);
        // Once usage is 7, one more call with 3 is enough to show pos3, while pos2 still gets no
        // request.
        ads.callAdMobAtSpecificNumber(3);
        MainScreen.await(() -> ads.interstitialPos3.shows == 1);
        assertTrue(ads.interstitialPos2.requests.isEmpty());
        assertEquals(1, prefs.getInt("OnRefreshCountAd"));
        assertEquals(1, prefs.getInt("OnRefreshCountAdMedium"));
    }

    @Test
    public void unfilledInterstitialIsRetriedFourTimes() {
        MainActivity main = MainScreen.start();
        // With no fill, every load fails. The first attempt plus the four retries counted in
        // failedLoadCount gives the five requests checked below, and nothing is ever shown.
        InterstitialAd.noFill = true;
        main.autoTimer.callAdWithTimer("mAutoLoginTimerAd", 5, 1);
        MainScreen.await(() -> main.autoTimer.failedLoadCount == 4);
        MainScreen.idle(1000);
        assertEquals(5, main.autoTimer.interstitialPos1.requests.size());
        assertEquals(0, main.autoTimer.interstitialPos1.shows);
    }

    @Test
    public void requestsAskRestrictedProcessingAndNonPersonalisedAdsOnlyForEeaUsersWhoChoseThem() {
        MainActivity main = MainScreen.start();
        // For this default user, outside the EEA with unknown consent, restricted processing is
        // already asked for and npa is absent.
        main.autoTimer.loadFullScreenAd(4);
        Bundle extras = main.autoTimer.interstitialPos4.requests.get(0).networkExtras.get(AdMobAdapter.class);
        assertEquals(1, extras.getInt("rdp"));
        assertNull(extras.getString("npa"));

        ConsentInformation consent = ConsentInformation.getInstance(main);
        consent.setRequestLocationInEea(true);
        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        // Running initTracking again makes ConsentManager read the new EEA location and
        // NON_PERSONALIZED status; the next request, at index 1, then carries npa "1".
        main.jobHelper.initTracking(main);
        MainScreen.await(() -> ConsentManager.showNonPersonalizedAds);
        main.autoTimer.loadFullScreenAd(4);
        extras = main.autoTimer.interstitialPos4.requests.get(1).networkExtras.get(AdMobAdapter.class);
        assertEquals("1", extras.getString("npa"));
    }

    @Test
    public void searchScreenBannerContainerShowsOnLoadAndHidesWhenAReloadFails() {
        // Ads are initialised directly, without MainActivity, before the search screen is built.
        new AdManager(RuntimeEnvironment.getApplication()).initMobileAds("test");
        MainScreen.await(() -> AdManager.initialized);
        SpecialSearchActivity search = Robolectric.buildActivity(SpecialSearchActivity.class, intentFor(SpecialSearchActivity.class)).setup().get();
        View container = search.findViewById(R.id.main_adView_layout_container);
        MainScreen.await(() -> container.getVisibility() == View.VISIBLE);

        // With fills switched off, the reload that onAdClosed starts fails, and the container is
        // hidden with INVISIBLE, which keeps its space in the layout.
        AdView.noFill = true;
        search.adView.getAdListener().onAdClosed();
        MainScreen.await(() -> container.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void autoLoginResumeLoadsANativeAdOnEveryThirdCall() {
        new AdManager(RuntimeEnvironment.getApplication()).initMobileAds("test");
        MainScreen.await(() -> AdManager.initialized);
        // With the counter at 2, the call during creation moves it to 3 without loading. The next
        // resume is the third call, which loads the ad and sets the counter back to 1.
        prefs.saveInt("OnNativeAdLoadedTimer", 2);
        ActivityController<AutoLogin> controller = Robolectric.buildActivity(AutoLogin.class, intentFor(AutoLogin.class)).setup();
        AutoLogin hub = controller.get();
        MainScreen.idle(1000);
        assertNull(hub.nativeAdView.nativeAd);
        assertEquals(View.GONE, hub.nativeAdView.getVisibility());
        assertEquals(3, prefs.getInt("OnNativeAdLoadedTimer"));

        controller.pause().resume();
        MainScreen.await(() -> hub.nativeAdView.nativeAd != null);
        assertEquals(View.VISIBLE, hub.nativeAdView.getVisibility());
        assertEquals(1, prefs.getInt("OnNativeAdLoadedTimer"));
        // Straight after a load, no further native ad is allowed.
        assertFalse(hub.adManager.canShowNativeAd());
    }
}
